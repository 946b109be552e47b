/*
 * Shows a confirmation modal with a title and a rounded banner picture loaded through Glide.
 * Setters are chained before show(). onCreate inflates the layout, and init applies the stored
 * title and image resource and wires the confirm button. Confirming calls onSure on the listener,
 * then plays the quit animation, whose end dismisses the dialog. The enter animation runs on each
 * onStart.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.glidehttps.RoundedCornersTransform2;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqOptAnimationLoader;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class KfjsqRewardVideoSuccessDialog extends Dialog implements View.OnClickListener {
    private View mDialogView;
    private ImageView mBannerImg;
    private TextView mRewardTitleTV;
    /**
     * Default title. setTitleText before show() replaces it, and init applies whatever is stored.
     */
    private String mTitleText = "Prompt:";
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;
    private onBtnClickListener mBtnClickListener;
    /**
     * Kept for the Glide load and for the dp-to-pixel conversion in init.
     */
    private Context mContext;
    private int mImageResource;

    public KfjsqRewardVideoSuccessDialog(Context context) {
        super(context, R.style.alert_dialog);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        enterAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) KfjsqOptAnimationLoader
                .loadAnimation(getContext(), R.anim.modal_out);
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // super.dismiss waits for the quit animation to end, and posting moves it to after
                // this callback returns.
                mDialogView.post(new Runnable() {
                    public void run() {
                        KfjsqRewardVideoSuccessDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // onSure runs before the exit animation starts, so the listener acts while the dialog
            // is still showing.
            case R.id.id_rl_confirm_vip:
                if (mBtnClickListener != null) {
                    mBtnClickListener.onSure();
                }
                if (mDialogView != null && quitAnim != null) {
                    mDialogView.startAnimation(quitAnim);
                }
                break;
            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_video_praise);
        init();
    }

    private void init() {
        if (getWindow() != null) {
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }
        mBannerImg = (ImageView) findViewById(R.id.id_reward_vip_banner);
        findViewById(R.id.id_rl_confirm_vip).setOnClickListener(this);
        // Passes the values stored by the setters through them again, so setters called before
        // show() take effect once the views exist.
        setTitleText(mTitleText);
        setDialogImage(mImageResource);
        // Any exception while building the transform or starting the load is caught, so the dialog
        // still shows without the picture.
        try {
            // A corner radius of 10 dp, converted to pixels for the current device.
            RoundedCornersTransform2 transform2 = new RoundedCornersTransform2(mContext, DeviceInfo.dp2px(mContext, 10));
            transform2.setSquareCorners(true, true, false, false);
            RequestOptions rqOptions = new RequestOptions()
                    .transform(transform2);
            Glide.with(mContext).asBitmap().load(R.drawable.reward_video_praise)
                    .apply(rqOptions).into(mBannerImg);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    public KfjsqRewardVideoSuccessDialog setDialogImage(int mImageResource) {
        this.mImageResource = mImageResource;
        return this;
    }


    /**
     * Stores the text and updates the view only when both the view and the text exist. A null text
     * leaves the view unchanged.
     */
    public KfjsqRewardVideoSuccessDialog setTitleText(String text) {
        mTitleText = text;
        if (mRewardTitleTV != null && mTitleText != null) {
            mRewardTitleTV.setText(mTitleText);
        }
        return this;
    }

    /**
     * May be left unset, since onClick checks for null before calling onSure.
     */
    public KfjsqRewardVideoSuccessDialog setBtnClickListener(onBtnClickListener mBtnClickListener) {
        this.mBtnClickListener = mBtnClickListener;
        return this;
    }

    public interface onBtnClickListener {
        void onCancel();

        void onSure();
    }
}
