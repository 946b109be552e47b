/*
 * A modal dialog that reports a failed subscription and offers only a close button. Showing it
 * plays enterAnim on the content view; the close button starts quitAnim and notifies
 * Callback.close, and the end of quitAnim dismisses the dialog.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class SubscriptionFailDialog extends Dialog implements View.OnClickListener{

    public interface Callback {
        void close();
    }

    private Callback callback;
    private View mDialogView;

    private final AnimationSet enterAnim;
    private final AnimationSet quitAnim;

    public SubscriptionFailDialog(Context context){
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet)KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // Dismissal is posted to the content view so it runs after the animation callback returns;
        // apart from this, the dialog closes only through the normal back-press cancel that
        // setCancelable allows.
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionFailDialog.super.dismiss();
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_fail);
        if(getWindow() != null){
            // mDialogView is the view both animations run on, and without it neither animation
            // starts.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        findViewById(R.id.id_close_dialog_net_safe).setOnClickListener(this);

    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.id_close_dialog_net_safe){
            if(mDialogView != null && quitAnim != null){
                // close is called at once, while the dialog remains on screen until quitAnim
                // finishes.
                mDialogView.startAnimation(quitAnim);
            }
            if(callback != null){
                callback.close();
            }
        }
        // The clicked view is handed to the tracking helper after the close handling.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onStart()
    {
        // This runs each time the dialog is shown, replaying the entry animation.
        if(mDialogView != null && enterAnim != null){
            mDialogView.startAnimation(enterAnim);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
