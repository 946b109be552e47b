/*
 * Shows a modal dialog with two image buttons, one leading to a VIP page and one to a lines page,
 * with artwork chosen by the app language. The constructor loads a scale-in and a scale-out
 * animation, onCreate inflates the layout and wires both buttons to onClick, and onStart plays the
 * scale-in. A click is forwarded to the listener given to setClickListener, if there is one, and
 * then the scale-out plays. The dialog is only dismissed when that scale-out ends.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class VipChangeDialog extends Dialog implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private boolean isOnCreate = false;
    private ImageButton toVipPageButton;
    private RelativeLayout dialogBg;
    private ImageButton toLinesPageButton;
    private OnClickListener mVipClick;

    public VipChangeDialog(Context context) {
        super(context,R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        mModalInAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_in);

        // dialog scale out
        mModalOutAnim = (AnimationSet) KfjsqOptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_out);
        // Ending the scale-out is the only path that closes the dialog: onClick starts the
        // animation but never calls dismiss itself.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dialog dismiss when scale out finished
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception thrown while dismissing is ignored, so a failed
                            // dismissal does not escape the posted runnable.
                            VipChangeDialog.super.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        // A view id that matches neither button forwards nothing, but the dialog still animates
        // out and the click is still tracked.
        switch (v.getId()) {
            case R.id.id_to_lines_page:
                if (mVipClick != null) {
                    mVipClick.toLinesPage();
                }
                break;
            case R.id.id_to_vip_page:
                if (mVipClick != null) {
                    mVipClick.toVipPage();
                }
                break;
        }
        // This guard matters because mDialogView and the buttons are only assigned in onCreate.
        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_change_dialog);
        // android.R.id.content is the window's content frame, so both animations move the whole
        // inflated layout.
        mDialogView = findViewById(android.R.id.content);
        toVipPageButton = (ImageButton) findViewById(R.id.id_to_vip_page);
        dialogBg = (RelativeLayout) findViewById(R.id.id_vip_change_dialog_bg);
        toLinesPageButton = (ImageButton) findViewById(R.id.id_to_lines_page);
        toVipPageButton.setOnClickListener(this);
        toLinesPageButton.setOnClickListener(this);
        String language = VpnUtils.getLanguage(getContext());
        // The match ignores case. Any other language value, including null, keeps the default
        // backgrounds from the layout.
        if ("zh-cn".equalsIgnoreCase(language)) {
            dialogBg.setBackgroundResource(R.drawable.vip_change_bg_zh_cn);
            toLinesPageButton.setBackgroundResource(R.drawable.vip_change_bt1_zh_cn);
            toVipPageButton.setBackgroundResource(R.drawable.vip_change_bt2_zh_cn);
        } else if ("zh-tw".equalsIgnoreCase(language)) {
            dialogBg.setBackgroundResource(R.drawable.vip_change_bg_tw_cn);
            toLinesPageButton.setBackgroundResource(R.drawable.vip_change_bt1_tw_cn);
            toVipPageButton.setBackgroundResource(R.drawable.vip_change_bt2_tw_cn);
        } else if ("en".equalsIgnoreCase(language)) {
            dialogBg.setBackgroundResource(R.drawable.vip_change_bg_en);
            toLinesPageButton.setBackgroundResource(R.drawable.vip_change_bt1_en);
            toVipPageButton.setBackgroundResource(R.drawable.vip_change_bt2_en);
        }
        isOnCreate = true;
    }

    @Override
    protected void onStart() {
        // mDialogView is already set here because onCreate runs before onStart. The scale-in plays
        // each time the dialog starts.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * set listener
     */
    public void setClickListener(OnClickListener mAlertClickListener) {
        // This replaces any earlier listener. With null, the buttons still close the dialog but
        // forward nothing.
        this.mVipClick = mAlertClickListener;
    }

    /**
     * Both callbacks run before the scale-out starts, while the dialog is still fully visible.
     */
    public interface OnClickListener {
        void toVipPage();
        void toLinesPage();
    }

}
