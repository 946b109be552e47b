/*
 * Extends the app-compat edit text with a clear icon in the right compound drawable slot that
 * shows only while the field is focused and non-empty, and that empties the field when a touch
 * ends over it. The view listens to its own focus and text changes to toggle the icon. Two
 * attributes read in getParams decide whether a thin bottom line is drawn and whether the space
 * key stays usable, and they must be read before init acts on them. A static shake animation is
 * also offered.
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
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

public class ClearEditTextKfjsq extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {

    private static final String TAG = ClearEditTextKfjsq.class.getSimpleName();
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;

    /**
     * 设置下划线
     */
    private boolean mHasBottomLine = false;
    private Context mContext;

    private boolean isSetPadding = false;
    private int leftP, topP, rightP, bottomP;

    /**
     * 设置软键盘表情符空格
     */
    private boolean mUseSpaceKey = false;

    public ClearEditTextKfjsq(Context context) {
        this(context, null);
    }

    /**
     * Delegating with editTextStyle as default style keeps the theme's normal edit-text look for
     * views declared in XML.
     */
    public ClearEditTextKfjsq(Context context, AttributeSet attrs) {
        //这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);

    }

    private void getParams(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ClearEditTextKfjsq, defStyleAttr, 0);
        // Only attributes actually set in XML or style are counted here, so unset ones keep their
        // field default of false.
        int attrCount = array.getIndexCount();
        for (int i = 0; i< attrCount; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case R.styleable.ClearEditTextKfjsq_hasBottomLine:
                    mHasBottomLine = array.getBoolean(attr, false);
                    break;
                case R.styleable.ClearEditTextKfjsq_useSpaceKey:
                    mUseSpaceKey = array.getBoolean(attr, false);
                default:
                    break;
            }
        }
        array.recycle();
    }


    public ClearEditTextKfjsq(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // getParams must run before init, because init reads mUseSpaceKey.
        getParams(attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right slot; an icon given there in XML takes precedence over the default
        // delete image.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.pic_delete);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        if (!mUseSpaceKey) {
            //禁用空格输入
            VpnUtils.blockSpaceKey(this);
        }
        // isSetPadding is still false during construction, so the default left and right padding
        // dimensions apply here; setMyPadding replaces them later.
        if (isSetPadding) {
            setPadding(leftP, topP, rightP, bottomP);
        } else {
            setPadding((int) getResources().getDimension(R.dimen.clear_et_left_padding), 0,
                    (int) getResources().getDimension(R.dimen.clear_et_right_padding), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mHasBottomLine){
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(mContext,R.color.cl1affffff));
            // A Paint with default stroke width draws a hairline along the last pixel row,
            // spanning the full width.
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1,paint);
        }
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }


    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     */
    public static Animation shakeAnimation(int counts) {
        // Moves between 0 and 10 pixels on x; CycleInterpolator(counts) repeats the cycle counts
        // times within the 1000 ms duration, so setShakeAnimation gives five shakes in one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            // Gaining focus shows the icon only when text exists; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Keeps the left, top and bottom drawables as they are and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while unfocused leave the icon alone; onFocusChange decides when focus
        // arrives.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //设置输入框内边距
    public void setMyPadding(int left, int top, int right, int bottom) {
        this.isSetPadding = true;
        this.leftP = left;
        this.topP = top;
        this.rightP = right;
        this.bottomP = bottom;
        // The arguments are dimension resource ids, resolved with getDimension and truncated to
        // whole pixels.
        setPadding((int) getResources().getDimension(left), (int) getResources().getDimension(top),
                (int) getResources().getDimension(right), (int) getResources().getDimension(bottom));
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from where the right padding plus icon begins to where the
                // plain padding starts: width 300, padding 20 and a 40-pixel icon with no drawable
                // padding give totalPaddingRight 60, so x must lie between 240 and 280.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }

        // The event still reaches the superclass, so normal focus and cursor handling run after
        // the clear.
        return super.onTouchEvent(event);
    }


}
