/*
 * Shows a modal note dialog with an optional title, content text, input field and cancel/confirm
 * buttons, animating in on start and out after any button or close tap. Setters store values in
 * fields and apply them to views only once onCreate has found the views, so they can be called
 * before or after show; onCreate replays the stored values. The out animation's end listener does
 * the real dismiss or cancel, so closing by a tap always passes through the animation. A confirm
 * tap hands the trimmed input text, or an empty string, to the sure listener before the dialog
 * animates away.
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
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.viewKfjsq.ClearEditTextKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class PaypalNoteDlg extends Dialog implements View.OnClickListener {
    private onSureClickListener mSureListener;
    private onCancelClickListener mCancelListener;

    private TextView mTitle;
    private TextView mContentView;
    private View mDivideLine;
    private TextView mCancelBtn, mConfirmBtn;
    private ClearEditTextKfjsq mInputEt;

    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;

    private boolean mNeedInput;
    /**
     * Read when the out animation ends to choose cancel() over dismiss(); button taps leave it
     * unchanged, so it stays false unless dismissWithAnimation sets it.
     */
    private boolean mCloseFromCancel;
    /**
     * When set, the in animation's end listener focuses the input field and opens the soft
     * keyboard.
     */
    private boolean mNeedSoftKey;
    public PaypalNoteDlg(Context context) {
        this(context, 0);
    }
    public PaypalNoteDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key cancels the dialog, but a tap outside the window does not.
        setCanceledOnTouchOutside(false);

        // Both animations are loaded once per dialog and cast to AnimationSet, so the animation
        // resources have to define sets or the cast throws.
        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim =
                (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting moves the real close onto the view's message queue instead of running it
                // inside the animation callback; super is called so the close goes straight to
                // Dialog.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            PaypalNoteDlg.super.cancel();
                        } else {
                            PaypalNoteDlg.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mModalInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and keyboard wait until the dialog has finished animating in; mInputEt is
                // set in onCreate, which runs before onStart starts this animation.
                if (mNeedSoftKey) {
                    mInputEt.setFocusable(true);
                    mInputEt.setFocusableInTouchMode(true);
                    mInputEt.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) mInputEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mInputEt, 0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Records which close path to take, then starts the out animation whose end listener performs
     * it; mDialogView is null until onCreate, so the dialog must have been created first.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // The close icon and the cancel button share one branch, and all three ids reach the out
        // animation below, so every tap closes the dialog.
        switch (v.getId()) {
            case R.id.id_close:
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;

            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    // Without an input field the listener gets an empty string; with one it gets
                    // the trimmed text, e.g. "  note " becomes "note".
                    String str = "";
                    if (mNeedInput) {
                        str = mInputEt.getText().toString().trim();
                    }
                    mSureListener.onSure(str);
                }
                break;
        }
        // The close starts only after the listener has run.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_paypal);
        // The decor view's content frame is the view both animations run on and the root for every
        // lookup below.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mInputEt = mDialogView.findViewById(R.id.id_common_dlg_input);
        mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);
        mDivideLine = mDialogView.findViewById(R.id.id_common_dlg_divide);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        findViewById(R.id.id_close).setOnClickListener(this);

        // Values stored by setters called before show are applied here, because the views did not
        // exist then; with empty text a view keeps its layout visibility.
        if(!TextUtils.isEmpty(mTitleText)){
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleText);
        }
        if(!TextUtils.isEmpty(mContentText)){
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContentText);
        }

        // A non-empty cancel text also makes both buttons and the divider visible.
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);

        if (mNeedInput) {
            setNeedInput();
        }
    }

    @Override
    protected void onStart() {
        // Runs on each show, so the in animation replays every time the dialog appears.
        mDialogView.startAnimation(mModalInAnim);
    }

    public PaypalNoteDlg setTitleText(String text, boolean recordLog) {
        mTitleText = text;
        // The title is logged even before its view exists; the view itself is updated only after
        // onCreate.
        if (!TextUtils.isEmpty(mTitleText)) {
            if (recordLog) {
                //记录显示的消息
                AnalyticsTracker.trackAlertWords(text);
            }

            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(mTitleText);
            }
        }
        return this;
    }

    public PaypalNoteDlg setContentText(String text, boolean recordLog) {
        mContentText = text;
        // Unlike the title, logging happens only once the content view exists, so content set
        // before show is stored but not logged.
        if(mContentView != null && !TextUtils.isEmpty(mContentText)){
            if (recordLog) {
                //记录显示的消息
                AnalyticsTracker.trackAlertWords(text);
            }

            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContentText);
        }
        return this;
    }

    public PaypalNoteDlg setTwoButtonVisible(boolean show){
        // Acts only after onCreate, when all three views exist; hiding keeps the confirm button
        // visible, so false gives a single-button layout.
        if(mCancelBtn != null && mConfirmBtn!=null && mDivideLine!=null){
            if(show){
                mCancelBtn.setVisibility(View.VISIBLE);
                mDivideLine.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            }else{
                mCancelBtn.setVisibility(View.GONE);
                mDivideLine.setVisibility(View.GONE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Before onCreate only the flag is set; onCreate calls this again to show the field and apply
     * its padding.
     */
    public PaypalNoteDlg setNeedInput() {
        mNeedInput = true;
        if (mInputEt != null) {
            mInputEt.setVisibility(View.VISIBLE);
            mInputEt.setMyPadding(R.dimen.common_dlg_et_l, R.dimen.common_dlg_et_t,
                    R.dimen.common_dlg_et_r, R.dimen.common_dlg_et_b);
        }
        return this;
    }

    public PaypalNoteDlg setNeedSoftKey() {
        mNeedSoftKey = true;
        return this;
    }

    public PaypalNoteDlg setCancelText(String text) {
        mCancelText = text;
        if (mCancelBtn != null && !TextUtils.isEmpty(mCancelText)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(mCancelText);
        }
        return this;
    }

    public PaypalNoteDlg setConfirmText(String text) {
        mConfirmText = text;
        // Empty text leaves the confirm label from the layout.
        if (mConfirmBtn != null && !TextUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(mConfirmText);
        }
        return this;
    }

    public PaypalNoteDlg setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public PaypalNoteDlg setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }

    public interface onCancelClickListener {
        public void onCancel();
    }

    public interface onSureClickListener {
        public void onSure(String inputStr);
    }
}
