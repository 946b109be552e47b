/*
 * Turns an EditText and a right-hand ImageView into a single bordered input field that shows a
 * normal, error or detailed-error look. Focus changes, typing, clicks on the right image and calls
 * to setErrState all write the shared state field and then redraw through setMainBackground and
 * setNoFocuseRightImg. While focused, the right image is a clear button. When unfocused and in
 * error, it opens a popup under the field, and closing that popup returns the field to the plain
 * error state.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class EditTextClearErrViewKfjsq extends RelativeLayout {

    private static final String TAG = EditTextClearErrViewKfjsq.class.getSimpleName();

    /**
     * Values for state; the initial value 0 matches none of them and is drawn like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERR = 2;
    public static final int STATE_ERR_DETAIL = 3;


    private EditText mEditTv;
    private ImageView mRightImg;

    private Context mContext;
    private String mHint;
    private float mTextSize;
    private int mTextColor;
    private int mHintColor;
    private int mInputType;

    /**
     * Mirrors the EditText's focus. It decides whether a click on the right image clears the text
     * or opens the error popup, and whether text changes reset the state.
     */
    private boolean mHasFoucs;

    private String mContent="";

    private int state=0;


    public EditTextClearErrViewKfjsq(Context context) {
        this(context, null);
    }

    public EditTextClearErrViewKfjsq(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextClearErrViewKfjsq(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        getAttributes(attrs, defStyleAttr);
        init();
    }


    private void getAttributes(AttributeSet attrs, int defStyleAttr) {
        // Only attributes set in XML or the style are visited by getIndex, and each case number is
        // matched against that index to fill one field; fields left at 0 are skipped later in
        // init.
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextClearErrViewKfjsq, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int resId = typedArray.getIndex(i);
            switch (resId) {
                case 0:
                    mHint = typedArray.getString(resId);
                    break;
                case 4:
                    mTextSize = typedArray.getDimension(resId, 15);// dp转为px
                    break;
                case 2:
                    mTextColor = typedArray.getColor(resId, ContextCompat.getColor(mContext, R.color.cl1A000000));
                    break;
                case 3:
                    mHintColor = typedArray.getColor(resId, ContextCompat.getColor(mContext, R.color.cl1A000000));
                    break;
                case 1:
                    mInputType = typedArray.getInt(resId, 0);
                    break;
            }
        }
        typedArray.recycle();
    }


    private void init() {
        // The layout is inflated into this view itself, so rootView is this and the lookups below
        // search its own children.
        View rootView = View.inflate(mContext, R.layout.layout_edit_clear_err, this);
        setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_in_white_stroke_gray_a));
        mEditTv = rootView.findViewById(R.id.id_edit_input);
        mRightImg = rootView.findViewById(R.id.id_img_right);

        mEditTv.setOnFocusChangeListener(mOnFocusChangeListener);

        mEditTv.addTextChangedListener(mTextWatcher);
        mRightImg.setOnClickListener(mOnClickListener);
        // A value of 0 means the attribute was absent, so the layout's own colour, size or input
        // type is kept; a colour set to fully transparent (0) is also ignored.
        if (mTextColor != 0) {
            mEditTv.setTextColor(mTextColor);
        }
        mEditTv.setHint(mHint);
        if (mHintColor != 0) {
            mEditTv.setHintTextColor(mHintColor);
        }
        if (mTextSize > 0) {
            mEditTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        if (mInputType != 0) {
            mEditTv.setInputType(mInputType);
        }
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mHasFoucs = hasFocus;
            // Gaining focus drops any error look and shows the clear icon only if text exists.
            // Losing focus keeps state, so an error set earlier still shows its icon.
            if (hasFocus) {
                state = STATE_NORMAL;
                setMainBackground();
                setClearIconVisible(mEditTv.getText().length() > 0 ? true : false);
            } else {
                setClearIconVisible(false);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Programmatic text changes made while unfocused leave an error state in place; typing
            // while focused clears it and shows the clear icon once text is non-empty.
            if (mHasFoucs) {
                state = STATE_NORMAL;
                setClearIconVisible(s.length() > 0 ? true : false);
                setMainBackground();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Visible shows the delete drawable and redraws the border; hidden defers to
     * setNoFocuseRightImg, which picks the error icon or a plain white background from state.
     */
    private void setClearIconVisible(Boolean visible) {
        if (visible) {
            mRightImg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pic_delete));
            setMainBackground();
        } else {
            setNoFocuseRightImg();
        }
    }

    public void setErrState(int errState) {
        // Focus is cleared before state is assigned, so any focus callback this fires runs first
        // and the new error state is the one left. It also sets mHasFoucs to false, so the next
        // tap on the right image opens the popup instead of clearing the text.
        mEditTv.clearFocus();
        state = errState;
        setMainBackground();
        setNoFocuseRightImg();
    }

    /**
     * STATE_NORMAL, 0 and any unknown value keep the default grey-stroked shape; only the two
     * error states swap it.
     */
    private void setMainBackground() {
        int resId = R.drawable.shape_in_white_stroke_gray_a;
        switch (state) {
            case STATE_NORMAL:
                break;
            case STATE_ERR:
                resId = R.drawable.shape_stripe_err_et;
                break;
            case STATE_ERR_DETAIL:
                resId = R.drawable.shape_stripe_err_top;
                break;
        }
        setBackground(ContextCompat.getDrawable(mContext, resId));
    }

    private void setNoFocuseRightImg() {
        // Outside the error states the image gets a white colour in place of an icon.
        int drawResid = R.color.white;
        switch (state) {
            case STATE_ERR:
            case STATE_ERR_DETAIL:
                drawResid = R.drawable.stripe_info_error;
                break;
        }
        mRightImg.setBackground(ContextCompat.getDrawable(mContext, drawResid));
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        @TutorDataInstrumented
        public void onClick(View view) {
            Logger.log(TAG, "onclick" + view);
            if (view.getId() == R.id.id_img_right) {
                // Clearing the text while focused fires onTextChanged with length 0, which hides
                // the clear icon again.
                if (mHasFoucs) {
                    mEditTv.setText("");
                } else {
                    // With no focus and no error, a tap does nothing beyond the tracking call
                    // below.
                    if (state == STATE_ERR || STATE_ERR_DETAIL == state) {
                        setErrState(STATE_ERR_DETAIL);
                        showErrPop(EditTextClearErrViewKfjsq.this);
                    }
                }
            }
            TutorDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    public String getEditContent() {
        Editable editable = mEditTv.getText();
        // Surrounding whitespace is removed; null comes back only if the EditText has no Editable.
        return editable != null ? editable.toString().trim() : null;
    }


    private void showErrPop(View anchor) {
        Logger.log(TAG, "measureWidth:" + getMeasuredWidth());
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_stripe_pop_down, null);
        View viewById = contentView.findViewById(R.id.id__ll_et_pop);
        // The popup content is given this view's measured width so it lines up under the field;
        // before the first layout pass that width is 0.
        viewById.getLayoutParams().width = getMeasuredWidth();
        KfjsqPopWindow mPopWindow = new KfjsqPopWindow.PopupWindowBuilder(mContext)
                .setView(contentView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the popup, by an outside touch or otherwise, moves
                        // STATE_ERR_DETAIL back to STATE_ERR, restoring the plain error border and
                        // icon.
                        setErrState(STATE_ERR);
                    }
                })
                .create();
        mPopWindow.showAsDropDown(anchor, 0, 0);
    }

}
