/*
 * Shows a modal dialog that reads a code the user types and hands the trimmed text to a confirm
 * listener. The dialog type is set with setDlgTyp before the dialog is first shown, and onCreate
 * uses it to pick the title, explanation, button text and hint. Setters can be called before or
 * after onCreate: each one stores its value in a field, and onCreate replays those fields once the
 * views exist. The entry animation plays in onStart. The exit animation, started by a button click
 * or by dismissWithAnimation, closes the dialog when it ends, so a window is never closed
 * mid-animation.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.viewKfjsq.ClearEditTextKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class ActivityCodeDlg extends Dialog implements View.OnClickListener{
    /**
     * Type values for setDlgTyp. The default 0 matches neither, and every value other than
     * COUPONDLG_TYPE_ACTIVITY gets the coupon strings, the account hint and the coupon empty-input
     * toast.
     */
    public static final int COUPONDLG_TYPE_ACTIVITY = 1;
    public static final int COUPONDLG_TYPE_SHARE = 2;
    private View mDialogView;
    private TextView mTitle;
    private TextView mContentView;
    private ClearEditTextKfjsq mInputEt;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;
    /**
     * Read when the exit animation ends to choose Dialog.cancel, which also fires any cancel
     * listener, over Dialog.dismiss; only dismissWithAnimation(boolean) writes it.
     */
    private boolean mCloseFromCancel;
    /**
     * Kept so that a setNeedInput call made before onCreate, while mInputEt is still null, is
     * applied once onCreate has found the views.
     */
    private boolean mNeedInput;
    /**
     * When true, the entry animation's end handler focuses the input and opens the soft keyboard.
     */
    private boolean mNeedSoftKey;
    private int mCouponDlgType=0;

    public ActivityCodeDlg(Context context) {
        this(context, 0);
    }

    public ActivityCodeDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // Back presses still cancel through the base Dialog, which skips the exit animation
        // because cancel is not overridden here; touches outside the window do nothing.
        setCanceledOnTouchOutside(false);
        // Both animations are loaded here so they exist before onStart and onClick use them; the
        // casts assume each resource loads as an AnimationSet.
        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(),
                R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(),
                R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing is posted to the content view, so the dialog closes after this animation
                // callback has returned rather than inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            ActivityCodeDlg.super.cancel();
                        } else {
                            ActivityCodeDlg.super.dismiss();
                        }
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and the keyboard are requested only after the entry animation, when the
                // input field is on screen; mInputEt must be non-null by then, which onCreate
                // ensures.
                if(mNeedSoftKey){
                    mInputEt.setFocusable(true);
                    mInputEt.setFocusableInTouchMode(true);
                    mInputEt.requestFocus();
                    InputMethodManager imm = (InputMethodManager)mInputEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mInputEt,0);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Closes with the exit animation and then a plain dismiss, so no cancel listener fires.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Only a cancel click, or a confirm with non-empty input, sets this; an empty confirm
        // leaves the dialog open.
        boolean needDissmiss = false;
        //接下来判断不同按钮的不同处理逻辑
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                needDissmiss = true;
                break;
            case R.id.id_common_dlg_confirm:
                // Whitespace is trimmed before the check, so "  AB12 " is passed to the listener
                // as "AB12" and "   " counts as empty.
                String inputTextStr=mInputEt.getText().toString().trim();
                if(!TextUtils.isEmpty(inputTextStr)) {
                    if (mSureListener != null) {
                        mSureListener.onSure(inputTextStr);
                    }
                    needDissmiss = true;
                }else{
                    // Empty input shows a type-specific toast and puts focus back in the field
                    // instead of closing.
                    ToastUtil.showBriefToastRes(KfjsqApplication.getInstance(),
                            mCouponDlgType==COUPONDLG_TYPE_ACTIVITY?R.string.activity_code_input_note:R.string.coupon_err_input_null);
                    //输入框获得焦点
                    mInputEt.requestFocus();
                }
                break;
        }

        // The exit animation ends by calling dismiss, because these button paths never set
        // mCloseFromCancel.
        if (needDissmiss && mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        // Click tracking runs for every click, including the empty-input case that keeps the
        // dialog open.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_activity_code);
        // The window's content frame is the view both animations run on, so the whole layout
        // animates as one.
        mDialogView = getWindow().findViewById(android.R.id.content);
        mCancelBtn = (TextView) mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = (TextView) mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mInputEt = (ClearEditTextKfjsq) mDialogView.findViewById(R.id.id_common_dlg_input);
        mTitle = (TextView) mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = (TextView) mDialogView.findViewById(R.id.id_common_dlg_content);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // The texts come from mCouponDlgType as it stands now, so a later setDlgTyp call does not
        // change an already created dialog.
        setTitleText(getContext().getString(
                mCouponDlgType==COUPONDLG_TYPE_ACTIVITY? R.string.activity_code: R.string.coupon_gift_dlg_title));
        setContentText(getContext().getString(
                mCouponDlgType==COUPONDLG_TYPE_ACTIVITY?R.string.activity_code_explain: R.string.coupon_gift_dlg_note));
        AnalyticsTracker.trackAlertWordsResource(
                mCouponDlgType== COUPONDLG_TYPE_ACTIVITY ?R.string.activity_code_explain: R.string.coupon_gift_dlg_note);

        // Replays any cancel text set before onCreate; a null or empty value leaves both buttons
        // as the layout defines them.
        setCancelText(mCancelText);
        setConfirmText(getContext().getString(
                mCouponDlgType==COUPONDLG_TYPE_ACTIVITY?R.string.activity_code_btn_text: R.string.common_confirm));
        if(mCouponDlgType==COUPONDLG_TYPE_ACTIVITY) {
            mInputEt.setHint(R.string.activity_code_et_hint);
        }else{
            mInputEt.setHint(R.string.activity_code_et_hint_account);
        }

        //根据条件初始化UI
        if(mNeedInput) {
            setNeedInput();
        }
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, so the entry animation and the soft-keyboard step
        // repeat on every show.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Listener or callback that is invoked in this dialog.
     */
    public interface onCancelClickListener {
        void onCancel();
    }

    public interface onSureClickListener {
        void onSure(String inputTextStr);
    }

    public ActivityCodeDlg setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public ActivityCodeDlg setDlgTyp(int couponDlgType){
        mCouponDlgType=couponDlgType;
        return this;
    }

    public ActivityCodeDlg setNeedSoftKey() {
        mNeedSoftKey=true;
        return this;
    }

    public ActivityCodeDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }

    /**
     * Non-empty text also makes both buttons visible; before onCreate the text is only stored.
     */
    public ActivityCodeDlg setCancelText(String cancelText) {
        mCancelText = cancelText;
        if (mCancelBtn != null && !TextUtils.isEmpty(mCancelText)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(mCancelText);
        }
        return this;
    }

    public ActivityCodeDlg setConfirmText(String confirmText) {
        mConfirmText = confirmText;
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public ActivityCodeDlg setContentText(String contentText) {
        mContentText = contentText;
        if (mContentView != null && !TextUtils.isEmpty(mContentText)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContentText);
        }
        return this;
    }

    /**
     * Before onCreate this only sets the flag; after it, the input field is shown immediately with
     * the padding from the common_dlg_et dimension resources.
     */
    public ActivityCodeDlg setNeedInput() {
        mNeedInput=true;
        EditText inputEt = mInputEt;
        if (inputEt != null) {
            inputEt.setVisibility(View.VISIBLE);
            mInputEt.setMyPadding(
                    R.dimen.common_dlg_et_l,
                    R.dimen.common_dlg_et_t,
                    R.dimen.common_dlg_et_r,
                    R.dimen.common_dlg_et_b
            );
        }
        return this;
    }

    public ActivityCodeDlg setTitleText(String titleText) {
        mTitleText = titleText;
        if (mTitle != null && !TextUtils.isEmpty(mTitleText)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleText);
        }
        return this;
    }

    /**
     * Passing false hides only the cancel button; the confirm button stays visible either way.
     */
    public ActivityCodeDlg setTwoButtonVisible(boolean visible) {
        if (mCancelBtn != null && mConfirmBtn != null) {
            if (visible) {
                mCancelBtn.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }
}
