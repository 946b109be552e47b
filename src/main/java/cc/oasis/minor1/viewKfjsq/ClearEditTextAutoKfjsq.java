/*
 * Autocomplete text field that shows a clear icon as its right compound drawable, only while it
 * has focus and is non-empty. The view listens to its own focus and text changes to toggle the
 * icon, and onTouchEvent treats an ACTION_UP inside the icon's horizontal band as a request to
 * clear. Two styleable flags, read before init, decide whether a bottom line is drawn and whether
 * the space key stays usable. Padding comes from dimension resources until setMyPadding is called.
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

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

public class ClearEditTextAutoKfjsq extends AppCompatAutoCompleteTextView implements
        View.OnFocusChangeListener, TextWatcher {

    private static final String TAG = "ClearEditTextAutoKfjsq";
    /** 删除按钮的引用 */
    private Drawable mClearDrawable;
    /** 控件是否有焦点 */
    private boolean hasFoucs;
    private boolean isSetPadding;
    private int leftP;
    private int topP;
    private int rightP;
    private int bottomP;
    /** 是否尾部带有分割线 */
    private boolean mHasBottomLine;
    /**是否获取连续的字符*/
    private boolean mUseSpaceKey;
    private  Context mContext;

    public ClearEditTextAutoKfjsq(Context context) {
        this(context, null);
    }

    public ClearEditTextAutoKfjsq(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditTextAutoKfjsq(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        // The flags must be read before init, because init checks mUseSpaceKey.
        getParams(attrs, defStyle);

        init();
    }

    private void getParams(AttributeSet attrs, int defStyle) {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditTextKfjsq, defStyle, 0);

        int indexCount = array.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);

            // Indices 0 and 1 of ClearEditTextKfjsq set the bottom-line flag and the space-key
            // flag; attributes that are not set leave both false.
            switch (index) {
                case 0:
                    mHasBottomLine = array.getBoolean(index, false);
                    break;
                case 1:
                    mUseSpaceKey = array.getBoolean(index, false);
                    break;
            }
        }

        array.recycle();
    }

    private void init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(
                    R.drawable.pic_delete);
        }
        // Bounds must be set here because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws with the drawable's current bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);

        // Unless the space-key flag is true, the field is passed to VpnUtils.blockSpaceKey.
        if (!mUseSpaceKey) {
            VpnUtils.blockSpaceKey(this);
        }

        // isSetPadding is still false during construction, so the constructor applies the resource
        // padding with zero top and bottom.
        if (isSetPadding) {

            setPadding(leftP, topP, rightP, bottomP);
        } else {
            setPadding((int) getResources().getDimension(R.dimen.clear_et_left_padding), 0,
                    (int) getResources().getDimension(R.dimen.clear_et_right_padding), 0);
        }

    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度 -
     * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // This tests the right drawable that is currently shown, so taps do nothing while the
            // icon is hidden.
            if (getCompoundDrawables()[2] != null) {

                // The band runs from the start of the right padding area to the inner padding
                // edge; for example, width 300, total right padding 60 and plain right padding 10
                // give 240 < x < 290.
                boolean isInnerWidth = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));

                if (isInnerWidth) {
                    // Clearing triggers onTextChanged, which hides the icon while focused, and the
                    // event is still passed to super afterwards.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // toggles.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without focus this does nothing, since onFocusChange has already hidden the icon.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasBottomLine) {
            // Draws a hairline along the last pixel row, from x 0 to width minus 1, in the
            // split_line colour.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(mContext, R.color.split_line));
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
        }
    }

    public void setShakeAnimation() {
        // setAnimation only attaches the animation; it starts when the view is next drawn, not at
        // once.
        this.setAnimation(shakeAnimation(5));
    }

    public static Animation shakeAnimation(int CycleTimes) {
        // CycleInterpolator is a sine, so the view swings between plus and minus 10 px, CycleTimes
        // times over the 1000 ms duration.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setMyPadding(int left, int top, int right, int bottom) {
        // Stores the values and applies them.
        isSetPadding = true;
        this.leftP = left;
        this.topP = top;
        this.rightP = right;
        this.bottomP = bottom;
        setPadding(leftP, topP, rightP, bottomP);
    }


}
