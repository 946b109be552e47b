/*
 * Runs the confirming step of account unregistering and carries out the request. The agreed flag
 * gates the agree button as on the first screen; with it set, a progress dialog appears and
 * requestUnregister calls the server on a background thread, then posts the status to handler. On
 * status 1 the handler unbinds the push alias, wipes session and saved login data, stops the VPN
 * service if connected, logs in as guest and opens AccountUnregisterSuccessActivity with request
 * code 123. Statuses 0, -1 and -5 show a message, and RESULT_OK from the success screen is passed
 * up before this screen finishes.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.evtatix.inesdk.util.V2rayUtils;

public class AccountUnregisterAgreeActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private ImageView checkImage;
    private LinearLayout protocolLayout;
    /**
     * Created on each agree tap with agreement set; every handler branch cancels it, so the
     * handler expects it to be set already.
     */
    private AppMessageKfjsq progressDialog;


    private boolean agreed = false;

    /**
     * These three are captured on the background thread just before the server call, so the
     * handler can still match them after the session data is cleared.
     */
    private String loginAccount;
    private String loginPhone;
    private Long aliasId;

    /**
     * Same two-stage shake as on the first screen: left and back, then right and back, 100ms per
     * leg, with a null target ignored.
     */
    private void shakeView(final View target) {
        if (target != null) {
            int distance = DeviceInfo.dp2px(getApplicationContext(), 10f);
            final TranslateAnimation animation1 = new TranslateAnimation(0, -distance, 0, 0);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final TranslateAnimation animation2 = new TranslateAnimation(0, distance, 0, 0);
                    animation2.setDuration(100);
                    animation2.setRepeatCount(1);
                    animation2.setRepeatMode(Animation.REVERSE);
                    target.startAnimation(animation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            animation1.setDuration(100);
            animation1.setRepeatCount(1);
            animation1.setRepeatMode(Animation.REVERSE);
            target.startAnimation(animation1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for code 123 comes from the success screen; passing it up lets
        // AccountUnregisterActivity close as well.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            AccountUnregisterAgreeActivity.this.finish();
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
            // Back and cancel both finish without setting a result, so the first screen receives
            // no RESULT_OK and stays open.
            case R.id.id_unregister_cancel_button:
                finish();
                break;
            case R.id.id_unregister_agree_button:
                if (agreed) {
                    // The dialog must exist before requestUnregister runs, because the handler
                    // cancels it in every branch.
                    progressDialog = new AppMessageKfjsq();
                    progressDialog.showProgress(this);
                    requestUnregister();
                } else {
                    shakeView(protocolLayout);
                }
                break;
            case R.id.id_unregister_agree_check:
                if (agreed) {
                    agreed = false;
                    checkImage.setImageResource(R.drawable.unregister_page_check);
                } else {
                    agreed = true;
                    checkImage.setImageResource(R.drawable.unregister_page_checked);
                }
                break;
            case R.id.id_unregister_protocol_agree:
                Intent intent = new Intent(this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.unregister_5));
                intent.putExtra("web_url", "file:///android_asset/unregister_protocol.html");
                startActivity(intent);
                break;
            default:
                break;
        }

        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_unregiste_agree);

        TextView titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.unregister_8);

        LinearLayout backBtn = findViewById(R.id.actionbar_back_btn);
        backBtn.setOnClickListener(this);
        protocolLayout = findViewById(R.id.id_unregister_protocol_layout);


        findViewById(R.id.id_unregister_cancel_button).setOnClickListener(this);
        findViewById(R.id.id_unregister_agree_button).setOnClickListener(this);
        checkImage = findViewById(R.id.id_unregister_agree_check);
        checkImage.setOnClickListener(this);

        TextView protocolTextView = findViewById(R.id.id_unregister_protocol_agree);
        String unregister_4 = getString(R.string.unregister_4);
        SpannableStringBuilder uBuilder = new SpannableStringBuilder(unregister_4);
        int start1 = 0;
        int end1 = 7;
        int start2 = 7;
        int end2 = 17;
        // Same span ranges as the first screen: 0 to 7 and 7 to 17 by default, or 0 to 28 and 29
        // to 67 when the text contains "Cancellation".
        if (unregister_4.contains("Cancellation")) {
            end1 = 28;
            start2 = end1 + 1;
            end2 = start2 + 38;
        } else {
            unregister_4.contains("註銷");
        }
        uBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99)), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        uBuilder.setSpan(new AgreeClickSpan(123), start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        uBuilder.setSpan(new AgreeClickSpan(456), start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        protocolTextView.setText(uBuilder);
    }

    /**
     * Works off the main thread: reads phone, email and user id from the session, calls unregister
     * on the server, and posts a message whose what is the server status and whose obj is its
     * message text.
     */
    private void requestUnregister() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginPhone = UserSession.getInstance().getPhoneAccount(getApplicationContext());
                loginAccount = UserSession.getInstance().getEmailAccount(getApplicationContext());
                aliasId = UserSession.getInstance().getUserId(getApplicationContext());
                Message message = handler.obtainMessage();
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData = serverApi.unregister(getApplicationContext());
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    message.obj = serverData.getMsg();
                } else {
                    // A null response becomes status -1 with the bad-network text, which the
                    // handler shows as a toast.
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                }
                // Sent after the three fields are assigned, so the handler sees the values read
                // here.
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner class so the span can flip the activity's agreed flag and checkbox image; code 123
     * toggles, 456 opens the protocol page.
     */
    private class AgreeClickSpan extends ClickableSpan {

        private int actionCode;

        public AgreeClickSpan(int action) {
            this.actionCode = action;
        }

        @Override
        @TutorDataInstrumented
        public void onClick(View widget) {
            if (actionCode == 123) {
                if (agreed) {
                    agreed = false;
                    checkImage.setImageResource(R.drawable.unregister_page_check);
                } else {
                    agreed = true;
                    checkImage.setImageResource(R.drawable.unregister_page_checked);
                }
            } else if (actionCode == 456) {
                Intent intent = new Intent(AccountUnregisterAgreeActivity.this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.unregister_5));
                intent.putExtra("web_url", "file:///android_asset/unregister_protocol.html");
                startActivity(intent);
            }

            TutorDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the
     * background task are handled on the main thread, where dialogs and activities can be started.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 注销成功
                    //别名解绑
                    if (aliasId > 0) {
                        // Removes this user id as a push alias of type SpeedInId, only for
                        // positive ids; the callback is empty, so the outcome does not delay or
                        // change the cleanup that follows.
                        PushAgent.getInstance(getApplicationContext()).deleteAlias(String.valueOf(aliasId), "SpeedInId", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, String message) {

                            }
                        });
                    }

                    // Clears the stored account list and login data first; the saved-credential
                    // checks below compare against the fields captured in requestUnregister, not
                    // the session.
                    UserSession.getInstance().setAccountList(getApplicationContext(),null);
                    AppDataHelper.clearLoginData(getApplicationContext());
                    //清除已保存的登录账号和密码
                    String localAccountName = VpnUtils.readString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
                    // Saved email and password are blanked only when the saved account exactly
                    // equals the unregistered one; an empty value on either side keeps them.
                    if (!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(localAccountName) && localAccountName.equals(loginAccount)) {
                        VpnUtils.writeString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
                        VpnUtils.writeString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", "");
                    }

                    String localPhoneAccount = VpnUtils.readString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", "");
                    // Uses contains rather than equals, so it also clears when the saved phone is
                    // only part of the session phone string, e.g. saved "abc" against session
                    // "xabc".
                    if (!TextUtils.isEmpty(loginPhone) && !TextUtils.isEmpty(localPhoneAccount) && loginPhone.contains(localPhoneAccount)) {
                        VpnUtils.writeString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", "");
                        VpnUtils.writeString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", "");
                    }

                    // Signs the user profile out of the analytics library.
                    MobclickAgent.onProfileSignOff();

                    //退出登录时停止VPN
                    if(KfjsqApplication.vpnConnected){
                        // The VPN service is stopped only when the application flag says it is
                        // connected; clearAll below runs either way.
                        V2rayUtils.INSTANCE.stopVService();
                    }
                    VpnUtils.clearAll();

                    // Guest login is the last step; the progress dialog stays up until its
                    // callback runs, and the success screen then opens whatever the code.
                    LoginManager.getInstance().guestLogin(getApplicationContext(), true, new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(int nresultCode, String result) {

                            // Codes 1 and 119 from guestLogin count as logged in, and anything else
                            // sets state 0. The success page opens in either case.
                            switch (nresultCode) {
                                case 1:
                                case 119:
                                    UserSession.getInstance().setLoginState(getApplicationContext(), 1);
                                    break;
                                default:
                                    UserSession.getInstance().setLoginState(getApplicationContext(), 0);
                                    break;
                            }
                            progressDialog.cancelProgress();
                            Intent intent = new Intent(getApplicationContext(), AccountUnregisterSuccessActivity.class);
                            // Request code 123 lets onActivityResult finish this screen once the
                            // success screen returns RESULT_OK.
                            startActivityIfNeeded(intent, 123);
                        }
                    });
                    break;
                // These statuses toast the server message or the bad-network text; any other
                // status just closes the dialog with no message.
                case 0:
                case -1:
                case -5:
                    progressDialog.cancelProgress();
                    String errMsg = (String) msg.obj;
                    ToastUtil.showBriefToastText(getApplicationContext(), errMsg);
                    break;
                default:
                    progressDialog.cancelProgress();
                    break;
            }
            // Returning true marks every message as handled, whatever its status.
            return true;
        }
    });

}
