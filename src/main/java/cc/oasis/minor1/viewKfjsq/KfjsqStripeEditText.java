/*
 * Edit text with a tap-to-clear icon at its right edge that shows only while the field is focused
 * and holds text, plus an error mode. Focus and text changes toggle the icon through
 * setClearIconVisible. onTouchEvent treats an ACTION_UP over the right drawable as a clear when
 * focused. When unfocused, it reports the tap to OnClickErrListener if the type left by
 * setErrState is TYPE_NULL or TYPE_VALID_ERR. A one-pixel bottom line is drawn when the styled
 * flag is set.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

public class KfjsqStripeEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher{

   private static final String TAG = KfjsqStripeEditText.class.getSimpleName();

   public final static int TYPE_NULL = 257;
   /**
    * 还原可删除状态
    */
   private final static int TYPE_CLEAR = 258;
   /**
    * 格式错误
    */
   private final static int TYPE_FORMAT_ERR = 259;

   public final static int TYPE_VALID_ERR = 260;

   /**
    * 设置删除图标
    */
   private Drawable mClearDrawable;
   /**
    * 是否有焦点
    */
   private boolean hasFoucs;

   /**
    * 是否有下横线
    */
   private boolean mHasBottomLine;

   /**
    * Last type passed to setErrState, read by onTouchEvent; starts as TYPE_NULL.
    */
   private int mType = TYPE_NULL;

   private Context mContext;

   /**
    * Set by setMyPadding along with the four values below, and checked by init.
    */
   private boolean isSetPadding;
   private int leftP;
   private int topP;
   private int rightP;
   private int bottomP;

   public KfjsqStripeEditText(Context context) {
      this(context, null);
   }

   public KfjsqStripeEditText(Context context, AttributeSet attrs) {
      this(context, attrs, android.R.attr.editTextStyle);
   }

   public KfjsqStripeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.mContext = context;
      getParams(attrs, defStyleAttr);
      init();
   }

   private void getParams(AttributeSet attrs, int defStyleAttr){
      TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditTextKfjsq, defStyleAttr, 0);
      int indexCount = typedArray.getIndexCount();
      // Only the attribute at styleable index 0 is read, as the bottom-line flag; other indices
      // are ignored.
      for (int i=0; i<indexCount; i++) {
         int index = typedArray.getIndex(i);
         if (index == 0) {
            mHasBottomLine = typedArray.getBoolean(index, false);
         }
      }
      typedArray.recycle();
   }

   private void init() {
      //获取 EditText 的 DrawableRight 数组，索引为 2 的元素即右边对应的 DrawableRight
      mClearDrawable = getCompoundDrawables()[2];

      // Without a right drawable from the layout, the default delete icon is used.
      if(mClearDrawable==null){
         mClearDrawable = getResources().getDrawable(R.drawable.pic_delete);
      }

      // drawable.setBounds(left, top, right, bottom); 它的四个参数依次是左、上、右、下 绘制的矩形区域;
      mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
      // The bounds above are needed because setCompoundDrawables draws with preset bounds; the
      // icon starts hidden.
      setClearIconVisible(false);
      setOnFocusChangeListener(this);
      addTextChangedListener(this);

      VpnUtils.configureEditText(this);

      // During construction isSetPadding is still false, so the dimension-based side paddings
      // apply with zero top and bottom; setMyPadding replaces them later.
      if(isSetPadding){
         setPadding(leftP, topP, rightP, bottomP);
      }else{
         setPadding((int) getResources().getDimension(R.dimen.clear_et_left_padding), 0, (int) getResources().getDimension(R.dimen.clear_et_right_padding), 0);
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // paint 初始化
      if(mHasBottomLine){
         // Draws from x 0 to width-1 at y height-1 in the split_line color, with a new Paint each
         // draw.
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.STROKE);
         paint.setColor(ContextCompat.getColor(mContext, R.color.split_line));

         // 绘制分割线
         canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint);
      }
   }

   //是否有焦点
   @Override
   public void onFocusChange(View v, boolean hasFocus) {
      hasFoucs = hasFocus;
      // Gaining focus swaps in the focused background and shows the icon only if text exists;
      // losing focus only hides the icon.
      if (hasFocus) {
         setClearIconVisible(getText().length() > 0);
         setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_in_white_stroke_gray_a));
      } else {
         setClearIconVisible(false);
      }
   }


   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Text changes affect the icon only while focused, so text set on an unfocused field leaves
      // it hidden.
      if (hasFoucs) {
         setClearIconVisible(s.length() > 0);
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count,
                                 int after) {

   }

   @Override
   public void afterTextChanged(Editable s) {

   }

   public interface OnClickErrListener{
      public void onClickErr(View v);
   }

   private OnClickErrListener mClickErrListener;

   public void setOnClickErrListener(OnClickErrListener e){
      this.mClickErrListener = e;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         if (getCompoundDrawables()[2] != null) {
            // The hit zone is the strip holding the right drawable, from width minus total right
            // padding to width minus plain right padding. Example: width 300, total 60 and padding
            // 20 give x between 240 and 280.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
               // Focused taps clear the text; unfocused taps in the zone report only for TYPE_NULL
               // or TYPE_VALID_ERR.
               if(hasFoucs){
                  this.setText("");
               }else if(mType==TYPE_NULL || mType==TYPE_VALID_ERR){
                  if(mClickErrListener!=null) mClickErrListener.onClickErr(this);
               }
            }
         }
      }
      // The event is always passed on to the normal handling as well.
      return super.onTouchEvent(event);
   }

   //设置错误状态
   public void setErrState(int type){
      // The error icon is a 19dp square and is set as the only compound drawable, so any left, top
      // or bottom drawables are removed.
      Drawable errDrawable = ContextCompat.getDrawable(mContext, R.drawable.stripe_info_error);
      errDrawable.setBounds(0, 0, DeviceInfo.dp2px(mContext, 19), DeviceInfo.dp2px(mContext, 19));
      setCompoundDrawables(null, null, errDrawable, null);

      // TYPE_NULL gets its own background; every other type shares the top-error background.
      if(type==TYPE_NULL){
         setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stripe_err_et));
      }else{
         setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_stripe_err_top));
      }
      mType = type;
   }

   protected void setClearIconVisible(boolean visible) {
      // Keeps the other three compound drawables and swaps only the right one, which can also
      // replace an error icon.
      Drawable right = visible ? mClearDrawable : null;

      //使用代码设置该控件 left, top, right, and bottom 处的图标
      setCompoundDrawables(getCompoundDrawables()[0],
            getCompoundDrawables()[1],
            right,
            getCompoundDrawables()[3]);
   }

   public void setMyPadding(int left, int top, int right, int bottom){
      // Marks the padding as custom and applies it at once.
      isSetPadding = true;
      this.leftP = left;
      this.topP = top;
      this.rightP = right;
      this.bottomP = bottom;
      setPadding(leftP, topP, rightP, bottomP);
   }
}
