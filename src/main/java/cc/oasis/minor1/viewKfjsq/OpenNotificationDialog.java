/*
 * Shows a modal prompt asking the user to turn on notifications; it animates in on start and
 * animates out before it dismisses. The constructor loads the modal_in and modal_out animations
 * and makes the end of modal_out dismiss the dialog. onCreate inflates the layout, and init wires
 * a close icon and a go-open button to onClick. Closing by the icon or by setDismiss animates the
 * dialog out, calls Callback.close and records a declined push popup through AnalyticsTracker. The
 * go-open button records an accepted popup and opens the notification settings without closing the
 * dialog.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class OpenNotificationDialog extends Dialog implements View.OnClickListener {
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private View mDialogView;

    private Context context;

    public OpenNotificationDialog(Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        this.setCancelable(true);
        // Touches outside are ignored. A back press cancels through Dialog.dismiss directly, which
        // skips the animation, the callback and the analytics call.
        this.setCanceledOnTouchOutside(false);

        enterAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so that the window is removed after this callback returns, not inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenNotificationDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void close();
    }

    private void init() {
        if (getWindow() != null) {
            // Both animations run on this view. It stays null until onCreate runs, so a setDismiss
            // call made before then only calls back and tracks.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        findViewById(R.id.id_btn_go_open).setOnClickListener(this);
        findViewById(R.id.id_iv_close_dialog).setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_close_dialog:
                // 关闭按钮
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                // Called at once, while the exit animation is still playing, not after the dialog
                // is gone.
                if (callback != null) {
                    callback.close();
                }
                AnalyticsTracker.trackPushPopup(context, false);
                break;
            case R.id.id_btn_go_open:
                // 前往开启
                AnalyticsTracker.trackPushPopup(context, true);

                // The dialog is left showing; the caller can close it later with setDismiss.
                DeviceInfo.openNotificationSettings(context);
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notification);
        init();
    }

    @Override
    protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    /**
     * Has the same effect as tapping the close icon, minus the click tracking, so callers can
     * close the dialog from code.
     */
    public void setDismiss(){
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
        if (callback != null) {
            callback.close();
        }
        AnalyticsTracker.trackPushPopup(context, false);
    }
}
