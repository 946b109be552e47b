/*
 * Shows a modal privacy-policy and service-terms agreement prompt with two buttons. Its texts are
 * hard-coded and chosen in onCreate from KfjsqApplication.appLocale, not from string resources.
 * Each button calls its optional listener and then plays the exit animation, whose end handler
 * closes the dialog through a post to the content view. The entry animation starts in onStart,
 * onKeyDown consumes Back and Home presses, and touches outside the window are ignored.
 */
package cc.oasis.minor1.viewKfjsq.SweetAlert;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.Locale;

public class KFServiceProtocolDlg2 extends Dialog implements View.OnClickListener{
    private View mDialogView;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private onCancelClickListener mCancelListener;
    private onSureClickListener mSureListener;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    /**
     * Never set to true by any shown path, because dismissWithAnimation() passes false, so the end
     * of the exit animation leads to dismiss.
     */
    private boolean mCloseFromCancel;

    public KFServiceProtocolDlg2(Context context) {
        this(context, 0);
    }

    public KFServiceProtocolDlg2(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Loaded in the constructor so onStart and onClick can start them; each resource must load
        // as an AnimationSet for the casts to work.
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
                // Posting defers the close until the animation callback has returned.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            KFServiceProtocolDlg2.super.cancel();
                        } else {
                            KFServiceProtocolDlg2.super.dismiss();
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

    /**
     * Starts the exit animation directly, without calling any listener.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    /**
     * Unlike the code-input dialog, nothing is checked here: every click, whatever view sent it,
     * calls that button's listener if one is set and then closes the dialog.
     */
    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        //接下来判断不同按钮的不同处理逻辑
        switch (v.getId()) {
            case R.id.id_common_dlg_cancel:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            case R.id.id_common_dlg_confirm:
                if (mSureListener != null) {
                    mSureListener.onSure();
                }
                break;
        }

        if (mDialogView != null && mModalOutAnim != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        mDialogView.startAnimation(mModalOutAnim);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_kf_service_protocol_2);
        // Both animations run on this content frame, so it must be set before onStart runs.
        mDialogView = getWindow().findViewById(android.R.id.content);
        mCancelBtn = mDialogView.findViewById(R.id.id_common_dlg_cancel);
        mConfirmBtn = mDialogView.findViewById(R.id.id_common_dlg_confirm);

        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // appLocale must be non-null here, because its language and country are read right away.
        Locale appLocale= KfjsqApplication.appLocale;
        TextView titleTV=mDialogView.findViewById(R.id.id_common_dlg_title);
        TextView contentTV=mDialogView.findViewById(R.id.id_common_dlg_content);

        // A Chinese-language locale picks its text by country: CN gets simplified Chinese, TW or
        // HK (matched ignoring case) gets traditional Chinese, and any other country, such as
        // zh-SG, falls through to English.
        if(appLocale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
                if(appLocale.getCountry().equalsIgnoreCase(Locale.CHINA.getCountry())){
                    titleTV.setText("您需要同意本隐私政策及服务协议，才能继续使用快帆");
                    contentTV.setText("若您不同意本隐私政策及服务协议，很遗憾我们将无法为您提供服务。");
                    mCancelBtn.setText("退出APP");
                    mConfirmBtn.setText("同意");
                }else if(appLocale.getCountry().equalsIgnoreCase(Locale.TAIWAN.getCountry())||
                        appLocale.getCountry().equalsIgnoreCase("hk")){
                    titleTV.setText("您必須先同意本私隱政策及服務協議，然後方可繼續使用快帆");
                    contentTV.setText("若不同意本私隱政策及服務協議，很遺憾我們將無法為您提供服務。");
                    mCancelBtn.setText("退出應用程式");
                    mConfirmBtn.setText("同意");
                }else{
                    titleTV.setText("You need to agree to this Privacy Policy and Terms of Service to continue to use KuaiFan");
                    contentTV.setText("If you disagree to this Privacy Policy and Terms of Service, we are afraid that we will not be able to provide you with any service.");
                    mCancelBtn.setText("Exit");
                    mConfirmBtn.setText("Agree");
                }
        }else if(appLocale.equals(LanguageUtil.TAIWAN_LOCALE)){
            titleTV.setText("您必須先同意本私隱政策及服務協議，然後方可繼續使用快帆");
            contentTV.setText("若不同意本私隱政策及服務協議，很遺憾我們將無法為您提供服務。");
            mCancelBtn.setText("退出應用程式");
            mConfirmBtn.setText("同意");
        }else{
            titleTV.setText("You need to agree to this Privacy Policy and Terms of Service to continue to use KuaiFan");
            contentTV.setText("If you disagree to this Privacy Policy and Terms of Service, we are afraid that we will not be able to provide you with any service.");
            mCancelBtn.setText("Exit");
            mConfirmBtn.setText("Agree");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes Back and Home here, so the base Dialog never handles them; every
        // other key goes to the default handling.
        switch (keyCode) {
            //屏蔽返回建
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME: {

                return true;
            }

            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    protected void onStart() {
        // Runs on every show, so showing the dialog again replays the entry animation.
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * The real Listener or callback that is invoked in this dialog.
     */
    public interface onCancelClickListener {
        void onCancel();
    }

    public interface onSureClickListener {
        /**
         * Takes no argument, because this dialog has no input field; the caller decides what
         * agreeing does.
         */
        void onSure();
    }

    public KFServiceProtocolDlg2 setCancelClickListener(onCancelClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public KFServiceProtocolDlg2 setSureClickListener(onSureClickListener listener) {
        mSureListener = listener;
        return this;
    }
}
