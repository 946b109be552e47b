/*
 * A modal confirm dialog with an optional title, content text, cancel and confirm buttons, and an
 * optional checkbox row whose tick is a Lottie animation. The chained setters store values before
 * the dialog is shown; onCreate inflates the layout and applies them, and setters called
 * afterwards update the views directly. A cancel or confirm click first calls its listener, then
 * plays the out-animation, whose end closes the dialog through Dialog's own cancel() or dismiss().
 * onCreate must run before any animated close, because it is what assigns mDialogView.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.airbnb.lottie.LottieAnimationView;

public class KfjsqCommonDlg2 extends Dialog implements View.OnClickListener {

    /**
     * Read only in onCreate, so setShowCheckbox must be called before the dialog is first shown.
     */
    private boolean isShowCheckBox = false;

    /**
     * Toggled by each click on the checkbox row and passed to onSure; it stays false if the row is
     * never shown.
     */
    private boolean check = false;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private TextView mTitle;
    private TextView mContentView;
    private View mDivideLine;

    private String mTitleText;
    private String mContentText;
    private String mCancelText;
    private String mConfirmText;

    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;

    /**
     * Both sets are loaded once in the constructor and replayed on every show and close.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private View mDialogView;
    private LottieAnimationView lottieAnim;

    /**
     * Whether the closing animation ends in cancel() rather than dismiss()
     */
    private boolean mCloseFromCancel;

    public KfjsqCommonDlg2(Context context) {
        this(context, 0);
    }


    public KfjsqCommonDlg2(Context context, int theme) {
        // R.style.alert_dialog is applied whatever value is passed as theme.
        super(context, R.style.alert_dialog);

        // cancel() is not overridden, so the back key closes the dialog at once, with no
        // out-animation and no onCancel callback.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the close after the animation callback has returned, rather than
                // tearing down the window from inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KfjsqCommonDlg2.super.cancel();
                        } else {
                            KfjsqCommonDlg2.super.dismiss();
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
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * mDialogView is null until onCreate has run, so calling this earlier throws.
     */
    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // onStart runs on every show, so the in-animation replays each time the dialog appears.
        mDialogView.startAnimation(mModalInAnim);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // Example: the first click sets check to true and plays the tick; the second sets it to
        // false, stops the animation and rewinds it to frame 0.
        if (v.getId() == R.id.id_close_note_dialog) {
            if (check) {
                check = false;
                lottieAnim.cancelAnimation();
                lottieAnim.setProgress(0f);
            } else {
                check = true;
                lottieAnim.playAnimation();
            }
        } else if (v.getId() == R.id.id_common_dlg_cancel) {
            //cancel
            if (mCancelListener != null) {
                // The listener runs before the out-animation starts, so the dialog is still on
                // screen during the callback.
                mCancelListener.onCancel();
            }
            if (mDialogView != null && mModalOutAnim != null) {
                dismissWithAnimation(true);
            }
        } else if (v.getId() == R.id.id_common_dlg_confirm) {
            //confirm
            if (mSureListener != null) {
                // Receives whether the checkbox is ticked when confirm is clicked.
                mSureListener.onSure(check);
            }
            if (mDialogView != null && mModalOutAnim != null) {
                dismissWithAnimation(false);
            }
        }
        // Reached for every click, including checkbox toggles.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_common_2);

        // The content root is the view the in- and out-animations are played on.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);
        mTitle = mDialogView.findViewById(R.id.id_common_dlg_title);
        mContentView = mDialogView.findViewById(R.id.id_common_dlg_content);
        mDivideLine = mDialogView.findViewById(R.id.id_common_dlg_divide);
        lottieAnim = mDialogView.findViewById(R.id.id_selected_close);

        // When the flag is false, the row is neither shown nor given a click listener, and keeps
        // its layout visibility.
        if (isShowCheckBox) {
            LinearLayout checkLayout = mDialogView.findViewById(R.id.id_close_note_dialog);
            checkLayout.setVisibility(View.VISIBLE);
            checkLayout.setOnClickListener(this);
        }

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // An empty title or content leaves that view at its layout visibility.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mTitleText);
        }
        if (!TextUtils.isEmpty(mContentText)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mContentText);
        }
        // Reapplies the stored button texts now that the views exist; non-empty cancel text also
        // makes both buttons and the divider visible.
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
    }

    public KfjsqCommonDlg2 setShowCheckbox(boolean showCheckbox) {
        isShowCheckBox = showCheckbox;
        return this;
    }

    /**
     * Before onCreate this only stores the text, which onCreate applies later.
     */
    public KfjsqCommonDlg2 setCancelText(String content) {
        mCancelText = content;
        if (mCancelBtn != null && !TextUtils.isEmpty(content)) {
            setTwoButtonVisible(true);
            mCancelBtn.setText(mCancelText);
        }
        return this;
    }

    public KfjsqCommonDlg2 setConfirmText(String content) {
        mConfirmText = content;
        if (mConfirmBtn != null && !TextUtils.isEmpty(content)) {
            mConfirmBtn.setText(content);
        }
        return this;
    }

    /**
     * Tracking happens only once the content view exists, so content set before the dialog is
     * shown is never reported to AnalyticsTracker.
     */
    public KfjsqCommonDlg2 setContentText(String content, boolean isAF) {
        mContentText = content;
        if (mContentView != null && !TextUtils.isEmpty(content)) {
            if (isAF) {
                AnalyticsTracker.trackAlertWords(content);
            }
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(content);
        }
        return this;
    }

    /**
     * Unlike setContentText, this reports a non-empty title whenever isAF is true, even before the
     * view exists.
     */
    public KfjsqCommonDlg2 setTitleText(String content, boolean isAF) {
        mTitleText = content;
        if (!TextUtils.isEmpty(content)) {
            if (isAF) {
                AnalyticsTracker.trackAlertWords(content);
            }
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(mTitleText);
            }
        }
        return this;
    }

    public KfjsqCommonDlg2 setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public KfjsqCommonDlg2 setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }

    public KfjsqCommonDlg2 setTwoButtonVisible(boolean visible) {
        // Before onCreate the views are null, and the call has no effect.
        if (mCancelBtn != null && mConfirmBtn != null && mDivideLine != null) {
            if (visible) {
                mCancelBtn.setVisibility(View.VISIBLE);
                mDivideLine.setVisibility(View.VISIBLE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            } else {
                // Hiding leaves confirm as the only button; it stays visible in both branches.
                mCancelBtn.setVisibility(View.GONE);
                mDivideLine.setVisibility(View.GONE);
                mConfirmBtn.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public interface onCancelClickListener {

        void onCancel();
    }

    public interface onSureClickListener {

        void onSure(boolean isCheckNoAlert);
    }

}
