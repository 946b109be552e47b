/*
 * An EditText whose right compound slot shows a clear icon while it is focused and holds text, or
 * an error icon after setErrState. Focus and text changes both go through setClearIconVisible,
 * which swaps only that slot. A tap on the slot clears the text when focused; when unfocused and
 * mType is TYPE_NULL or TYPE_VALID_ERR, the tap goes to the click listener instead. An optional
 * one-pixel bottom line, read from XML attributes, is drawn over the text.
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
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

public class SearchEditText extends AppCompatEditText implements
    View.OnFocusChangeListener, TextWatcher{
    private Drawable mClearDrawable;
    private static final String TAG = SearchEditText.class.getSimpleName();
    private Context mContext;
    private KfjsqStripeEditText.OnClickErrListener mClickErrListener;
    /**
     * These are the error types for setErrState; mType starts at TYPE_NULL, so an unfocused tap on
     * the right icon reaches the listener even before any error is set.
     */
    public static final int TYPE_NULL = 257;
    private static final int TYPE_CLEAR = 258;
    private static final int TYPE_FORMAT_ERR = 259;
    public static final int TYPE_VALID_ERR = 260;
    private int mType = TYPE_NULL;
    private boolean mHasBottomLine;
    private boolean hasFoucs;
    private boolean isSetPadding;
    private int leftP;
    private int topP;
    private int rightP;
    private int bottomP;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        getParams(attrs, defStyleAttr);
        init();
    }



    private void getParams(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.ClearEditTextKfjsq,defStyleAttr,0);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            // Only the attribute at styleable index 0 is read, as the bottom-line flag; other
            // attributes in ClearEditTextKfjsq are ignored here.
            if (attr == 0) {
                mHasBottomLine = ta.getBoolean(attr, false);
            }
        }
        ta.recycle();
    }

    private void init() {

        // Slot 2 is the right drawable, and one given in XML becomes the clear icon, with
        // pic_delete as the fallback; bounds are set below because setCompoundDrawables uses them
        // as given.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(
                R.drawable.pic_delete);
        }

        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
            mClearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);

        setOnFocusChangeListener(this);

        addTextChangedListener(this);

        VpnUtils.setupEditText(this);
        if(isSetPadding){
            setPadding(leftP, topP, rightP, bottomP);
        }else {
            // The default padding comes from dimension resources, with zero at top and bottom;
            // setMyPadding can replace it later.
            setPadding((int) getResources().getDimension(R.dimen.clear_et_left_padding), 0, (int) getResources().getDimension(R.dimen.clear_et_right_padding), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mHasBottomLine){
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(mContext,R.color.split_line));
            // The line runs along the last pixel row, y = height - 1, from x 0 to width - 1; for a
            // 300 by 48 view that is (0,47) to (299,47).
            canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paint);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
            // Gaining focus replaces any error background from setErrState with a solid color,
            // while losing focus keeps whatever background is set.
            setBackgroundColor(getResources().getColor(R.color.cl0f131f));
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits toggle the icon only while focused, so an unfocused field keeps the error icon
        // from setErrState.
        if(this.hasFoucs){
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(getCompoundDrawables()[2] != null){
                // Touch landed on the right compound drawable
                boolean touchable = event.getX() > getWidth()
                    - getTotalPaddingRight()
                    && (event.getX() < ((getWidth() - getPaddingRight())));

                // The tap counts when x lies strictly between width - totalPaddingRight and width
                // - paddingRight; with width 300, total right padding 40 and plain right padding
                // 10, x between 260 and 290 counts.
                if(touchable){
                    if (hasFoucs) {
                        // Clearing fires onTextChanged with length 0, which hides the clear icon.
                        this.setText("");
                    } else if (mType == TYPE_NULL || mType == TYPE_VALID_ERR) {
                        if (mClickErrListener != null) {
                            mClickErrListener.onClickErr(this);
                        }
                    }
                }
            }
        }

        // The event always reaches the base class, so cursor placement and focus handling
        // continue.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
            getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    public void setErrState(int type) {
        // Replaces all four compound drawables with a 19dp square error icon on the right,
        // dropping any left, top or bottom drawable; TYPE_NULL picks one error background and any
        // other type picks the other.
        Drawable err = ContextCompat.getDrawable(mContext, R.drawable.stripe_info_error);
        err.setBounds(0, 0, DeviceInfo.dp2px(mContext, 19.0F), DeviceInfo.dp2px(mContext, 19.0F));
        setCompoundDrawables(null, null, err, null);
        setBackground(ContextCompat.getDrawable(
            mContext,
            type == TYPE_NULL ? R.drawable.shape_stripe_err_et : R.drawable.shape_stripe_err_top));
        mType = type;
    }


    public void setMyPadding(int leftP, int topP, int rightP, int bottomP) {
        this.isSetPadding = true;
        this.leftP = leftP;
        this.topP = topP;
        this.rightP = rightP;
        this.bottomP = bottomP;
        setPadding(leftP, topP, rightP, bottomP);
    }

    public void setOnClickErrListener(KfjsqStripeEditText.OnClickErrListener onClickErrListener) {
        this.mClickErrListener = onClickErrListener;
    }

    public interface OnClickErrListener {
        public void onClickErr(View view);
    }
}
