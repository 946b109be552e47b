/*
 * Shows a modal network-protection prompt that plays the modal_in animation on start and plays
 * modal_out before it dismisses itself. The constructor loads both animations and makes the end of
 * modal_out dismiss the dialog. onCreate inflates the layout, and init then wires three buttons to
 * onClick. The close and open buttons play the exit animation and report to the optional Callback,
 * while the third button starts PreventKillActivity and leaves the dialog showing.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cc.oasis.minor1.KfjsqUI.PreventKillActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class NetSafeDialog extends Dialog implements View.OnClickListener {
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private View mDialogView;

    private Context context;

    public NetSafeDialog(Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        // A back press can still close it, but that path goes straight to Dialog.dismiss, with no
        // exit animation and no Callback call.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        enterAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        // The dialog is dismissed here rather than in onClick so that modal_out finishes before
        // the window goes away. mDialogView is set by then, because the animation only ever runs
        // on it.
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting delays the real dismiss until this animation callback has returned, so
                // the window is not torn down inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        NetSafeDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Optional; when it is null, button clicks still animate the dialog closed but report nothing.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void open();
        void close();
    }

    private void init() {
        if (getWindow() != null) {
            // The content root, not any one button, is the view both animations run on.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        findViewById(R.id.id_go_open_net_safe).setOnClickListener(this);
        findViewById(R.id.id_open_net_safe_button).setOnClickListener(this);
        findViewById(R.id.id_close_dialog_net_safe).setOnClickListener(this);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close_dialog_net_safe:
                // 关闭按钮
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                if (callback != null) {
                    callback.close();
                }
                break;
            case R.id.id_open_net_safe_button:
                // 开启网络防护按钮
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                if (callback != null) {
                    callback.open();
                }

                break;
            case R.id.id_go_open_net_safe:
                // 前往开启
                context.startActivity(new Intent(context, PreventKillActivity.class));
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_net_safe);
        init();
    }

    @Override
    protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }
}
