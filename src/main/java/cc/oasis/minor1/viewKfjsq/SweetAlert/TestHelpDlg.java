/*
 * Shows a help dialog from a fixed layout whose only wired view is a close control; it animates in
 * on start, and a tap on that control starts the out animation. The out animation's end listener
 * performs the real dismiss or cancel on a later pass of the view's message queue, so closing by
 * the control runs through the animation.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cc.oasis.minor1.R;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class TestHelpDlg extends Dialog implements View.OnClickListener {
    private View mDialogView;

    private boolean mCloseFromCancel;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    public TestHelpDlg(Context context) {
        this(context, 0);
    }
    public TestHelpDlg(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key cancels the dialog, but a tap outside the window does not.
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim =
                (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // mDialogView is set in onCreate, which has run before any tap can start this
                // animation.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            TestHelpDlg.super.cancel();
                        } else {
                            TestHelpDlg.super.dismiss();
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
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (mDialogView != null && mModalOutAnim != null) {
            // Only the close control uses this listener, so any click here closes the dialog;
            // mCloseFromCancel is not touched, so the dialog is dismissed unless it was set to
            // true elsewhere.
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_test_help);
        // The content frame is the target of both animations and the root for finding the close
        // control.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        View mCloseBtn = mDialogView.findViewById(R.id.help_close);

        mCloseBtn.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is shown, replaying the in animation.
        mDialogView.startAnimation(mModalInAnim);
    }
}
