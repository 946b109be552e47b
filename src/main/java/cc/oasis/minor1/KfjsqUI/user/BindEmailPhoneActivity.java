/*
 * Attaches an email address or a phone number, with a password, to the signed-in account. When the
 * screen is opened with bind_from_position 1 (the default), leaving without binding logs the user
 * out. Each bind, code-send and logout request runs on BackgroundExecutor and posts its result as
 * a Message to a Handler on the main thread. That Handler hides the progress dialog, re-enables
 * the button and stores credentials or shows an error. Sending an SMS code first requires passing
 * a NetEase captcha, whose validate token goes with the request. A 60-second resend deadline is
 * saved in VpnUtils storage so that startCountDown can resume the button countdown when the screen
 * is reopened.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.KfjsqUI.user.login.PhonePrefixActivity;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Locale;
import java.util.Map;

/**
 * 绑定邮箱手机
 */
public class BindEmailPhoneActivity extends KfjsqBaseActivity {
    /**
     * Log tag for the LogUtil2 calls made by the captcha and third-party deauthorization
     * callbacks.
     */
    private static final String TAG = "BindEmailPhoneActivity";
    /**
     * Intent extra key read in onCreate. When the extra is absent the position defaults to 1, and
     * at position 1 every back action logs the user out instead of just closing the screen.
     */
    public static final String BIND_FROM_POSITION = "bind_from_position";
    private AppMessageKfjsq appMessage;

    private EditText emailEdit, emailPwdEdit, phoneEdit, phonePwdEdit, verifyCodeEdit;
    private Button getVerifyButton;
    private TextView bindButton, prefixText;
    /**
     * Input values are copied here when a request starts. The background runnables and result
     * handlers read these fields rather than the views, so they use what was submitted even if the
     * form changes while the request runs.
     */
    private String email, emailPwd, phone, phonePwd, phonePrefix;
    /**
     * verifyCodeCount holds the stored count of successful code sends. requestVerifyCode loads it
     * and sendVerifyCode writes it back plus one.
     */
    private int bindFromPosition, verifyCodeCount;
    /**
     * Request code for PhonePrefixActivity; onActivityResult only applies results that carry this
     * code.
     */
    private static final int PREFIX_REQUEST_CODE = 601;
    /**
     * emailMode chooses which form the bind button submits and is switched by the two selector
     * rows. When codeOnly is true, bindEmail skips the password checks and binds through
     * bindAccount instead of bindEmail.
     */
    private boolean emailMode = true, codeOnly = false;
    /**
     * Token received in the captcha's onValidate callback and sent along with the
     * verification-code request.
     */
    private String captchaValidate;
    /**
     * Stays null until startCountDown finds more than one second left before the saved resend
     * deadline.
     */
    private ButtonCountDownTimer countDownTimer;
    /**
     * Boxed id captured on the background thread in unbindAndLogout and read by unbindHandler to
     * remove the push alias.
     */
    private Long userId;

    /**
     * Wires up the toolbar, code, prefix, mode-selector and bind buttons. It then calls
     * startCountDown so that a resend countdown left over from an earlier visit resumes on the
     * code button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email_phone);
        bindFromPosition = getIntent().getIntExtra(BIND_FROM_POSITION, 1);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // Uses the same rule as the hardware back key in onKeyDown. Position 1 cannot
                // simply leave: it shows a note and runs the full logout, which finishes the
                // screen with RESULT_CANCELED.
                if (bindFromPosition == 1) {
                    ToastUtil.showShortToastRes(getApplicationContext(), R.string.new_user_bind_note);
                    unbindAndLogout();
                } else {
                    finish();
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText(getString(R.string.ac_bind));

        getVerifyButton = findViewById(R.id.id_get_verify_button);
        getVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // Disabled first to block repeated taps. The validation, captcha and result paths
                // re-enable it on failure. When a countdown is already running, the early return
                // leaves it disabled.
                getVerifyButton.setClickable(false);

                if (countDownTimer != null && countDownTimer.isRunning()) {
                    TutorDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Hides the soft keyboard before the captcha dialog is opened.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                requestVerifyCode();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The prefix label and the arrow row both open PhonePrefixActivity, and the chosen code
        // comes back through onActivityResult.
        prefixText = findViewById(R.id.id_phone_prefix);
        prefixText.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(BindEmailPhoneActivity.this, PhonePrefixActivity.class);
                startActivityIfNeeded(intent, PREFIX_REQUEST_CODE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.id_go_to_phone_prefix).setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(BindEmailPhoneActivity.this, PhonePrefixActivity.class);
                startActivityIfNeeded(intent, PREFIX_REQUEST_CODE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        phoneEdit = findViewById(R.id.id_phone);
        verifyCodeEdit = findViewById(R.id.id_verify_code);
        phonePwdEdit = findViewById(R.id.id_phone_pwd);

        emailEdit = findViewById(R.id.id_email);
        emailPwdEdit = findViewById(R.id.id_email_pwd);
        final TextView bindNoteText = findViewById(R.id.id_bind_note_tv);
        final View emailLayout = findViewById(R.id.id_email_layout);
        final View phoneLayout = findViewById(R.id.id_phone_layout);
        RelativeLayout selectEmailLayout = findViewById(R.id.id_select_email);
        RelativeLayout selectPhoneLayout = findViewById(R.id.id_select_phone);
        final ImageView emailFlag = findViewById(R.id.id_iv_flag_email);
        final ImageView phoneFlag = findViewById(R.id.id_iv_flag_phone);
        // Only the mode flag and the visibility change. Text typed into the hidden form is kept,
        // but the bind button ignores it.
        selectEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                emailMode = true;
                bindNoteText.setText(getString(R.string.bind_mail_note));
                emailLayout.setVisibility(View.VISIBLE);
                emailFlag.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                phoneFlag.setVisibility(View.GONE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        selectPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                emailMode = false;
                bindNoteText.setText(getString(R.string.bind_phone_note));
                phoneLayout.setVisibility(View.VISIBLE);
                phoneFlag.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                emailFlag.setVisibility(View.GONE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Sends the form that emailMode currently shows to bindEmail or bindPhone.
        bindButton = findViewById(R.id.id_bind_button);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (emailMode) {
                    bindEmail();
                } else {
                    bindPhone();
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shows and cancels the progress dialog around every background request.
        appMessage = new AppMessageKfjsq();
        startCountDown();
    }

    /**
     * Catches only the down event of the back key and applies the same position rule as the
     * toolbar button. Returning true consumes the event, so the default back handling does not
     * also finish the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (bindFromPosition == 1) {
                    ToastUtil.showShortToastRes(getApplicationContext(), R.string.new_user_bind_note);
                    unbindAndLogout();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built during construction on the main thread, so its callback runs there. Status 1 sets
     * login state 2, saves the email and password as the stored login account, and finishes with
     * RESULT_OK. 4097 is the local code for no response. Any other status shows the server message
     * carried in obj.
     */
    private final Handler emailBindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            bindButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    UserSession.getInstance().setLoginState(getApplicationContext(), 2);
                    VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", email);
                    VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", emailPwd);

                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4097:
                    ToastUtil.showBriefToastRes(getApplicationContext(),R.string.common_bad_net);
                    break;
                default:
                    VpnUtils.showErrorMessage(getApplicationContext(), (String)msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Checks the email first: it must be non-empty and pass VpnUtils.isValidEmail. Unless codeOnly
     * is set, the trimmed password must also be 6 to 50 characters long, so "abc12" (5 characters)
     * is rejected and "abc123" passes. Each failure shows a toast, focuses the field and returns
     * with the button still clickable.
     */
    private void bindEmail() {
        emailPwd = emailPwdEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.user_login_input_email_hint);
            emailEdit.requestFocus();
            return;
        } else if (!VpnUtils.isValidEmail(email)) {
            ToastUtil.showBriefToastRes(this, R.string.user_regist_input_valid_email);
            emailEdit.requestFocus();
            return;
        }

        if (!codeOnly) {
            if (TextUtils.isEmpty(emailPwd)) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.login_input_pwd_note);
                emailPwdEdit.requestFocus();
                return;
            } else if (emailPwd.length() < 6 || emailPwd.length() > 50) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.set_new_pwd_valid_pwd_input_note);
                emailPwdEdit.requestFocus();
                return;
            }
        }

        // Stays disabled until emailBindHandler re-enables it, whatever the outcome.
        bindButton.setClickable(false);
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData;
                // With codeOnly the address is bound through bindAccount. Otherwise bindEmail
                // receives the current email account from UserSession together with the new
                // address and password.
                if (codeOnly) {
                    serverData = serverApi.bindAccount(getApplicationContext(), email, 4,
                            null, null, null);
                } else {
                    String account = UserSession.getInstance().getEmailAccount(getApplicationContext());
                    serverData = serverApi.bindEmail(getApplicationContext(), account, "111111", email, emailPwd);
                }
                Message message = emailBindHandler.obtainMessage();
                // On status 1 the bound list is refreshed before the handler finishes the screen.
                // Analytics records type 4 for email. A null response is recorded with status 0
                // and reaches the handler as 4097 with no message.
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        serverApi.refreshBoundList(getApplicationContext());
                    }
                    message.what = serverData.getStatus();
                    message.obj = serverData.getMsg();
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 4, serverData.getStatus(), serverData.getMsg());
                } else {
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 4, 0, "网络不通");
                    message.what = 4097;
                }
                emailBindHandler.sendMessage(message);
            }
        });
    }

    /**
     * On success this stops any running countdown and sets the saved resend deadline to 0 so that
     * a later visit builds no timer. It then sets login state 2 and stores the phone, the prefix
     * without "+", and the password. On any other status it shows the message text as a toast;
     * bindPhone always supplies that text.
     */
    private final Handler phoneBindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            bindButton.setClickable(true);
            if (msg.what == 1) {
                if (countDownTimer != null && countDownTimer.isRunning()) {
                    countDownTimer.cancel();
                }
                VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
                UserSession.getInstance().setLoginState(getApplicationContext(), 2);
                VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phone);
                VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
                VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", phonePwd);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showBriefToastText(getApplicationContext(), (String)msg.obj);
            }
            return true;
        }
    });

    /**
     * Checks in order: the prefix must be non-empty and then loses its "+", then phone, code and
     * password must be non-empty, and the trimmed password must be 6 to 50 characters long. The
     * first check that fails shows a toast and stops.
     */
    private void bindPhone() {
        phonePrefix = prefixText.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        phonePwd = phonePwdEdit.getText().toString().trim();
        final String verifyCode = verifyCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phonePrefix)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        }
        phonePrefix = phonePrefix.replace("+", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
            phoneEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_verify_note);
            verifyCodeEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(phonePwd)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.login_input_pwd_note);
            phonePwdEdit.requestFocus();
            return;
        } else if (phonePwd.length() < 6 || phonePwd.length() > 50) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.set_new_pwd_valid_pwd_input_note);
            phonePwdEdit.requestFocus();
            return;
        }

        bindButton.setClickable(false);
        appMessage.showProgress(this);

        // Binds with account "prefix-phone"; for example "+1" and "5551234" become "1-5551234".
        // Analytics records type 3 for phone, and status 0 when there is no response.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData = serverApi.bindAccount(getApplicationContext(), phonePrefix + "-" + phone, 10,
                        null, verifyCode, phonePrefix);
                if (serverData != null) {
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 3, serverData.getStatus(), serverData.getMsg());
                } else {
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 3, 0, "网络不通");
                }

                // After a successful bind, serverData is replaced by the changePassword result, so
                // from here on success means the password step worked. The login that follows
                // saves session data on status 1 or 119, but its result never changes the status
                // reported to the handler.
                if (serverData != null && serverData.getStatus() == 1) {
                    serverData = serverApi.changePassword(getApplicationContext(), "111111", phonePwd);
                    if (serverData != null && serverData.getStatus() == 1) {
                        Map<String, Object> requestParams = AppDataHelper.buildRequestParams(getApplicationContext());
                        requestParams.put("account", phonePrefix + "-" + phone);
                        requestParams.put("password", phonePwd);
                        requestParams.put("loginType", 3);
                        ServerData<LoginInfo> loginData = serverApi.userLogin(getApplicationContext(), requestParams);
                        if (loginData != null) {
                            if (loginData.getStatus() == 1 ||
                                    loginData.getStatus() == 119) {
                                AppDataHelper.saveLoginInfo(getApplicationContext(), loginData.getFields(), phonePwd);
                            }
                        }
                    }
                }

                // The bound list is stored only when it is non-empty, so an empty or failed fetch
                // keeps the list already stored.
                if (serverData != null && serverData.getStatus() == 1) {
                    ServerData<BindList> boundlistData = serverApi.getBoundList(getApplicationContext());
                    if (boundlistData != null && boundlistData.getStatus() == 1 &&
                            boundlistData.getFields() != null && boundlistData.getFields().getBound() != null && boundlistData.getFields().getBound().size() > 0) {
                        UserSession.getInstance().setAccountList(getApplicationContext(), boundlistData.getFields().getBound());
                    }
                }

                // An empty server message is replaced by the bad-server text. A null response
                // becomes 4097 with the bad-network text, so phoneBindHandler always has a string
                // to show.
                Message message = phoneBindHandler.obtainMessage();
                if (serverData != null) {
                    message.what = serverData.getStatus();
                    message.obj = TextUtils.isEmpty(serverData.getMsg()) ? getString(R.string.common_bad_server) : serverData.getMsg();
                } else {
                    message.what = 4097;
                    message.obj = getString(R.string.common_bad_net);
                }
                phoneBindHandler.sendMessage(message);
            }
        });
    }

    /**
     * On success this saves a resend deadline of now plus 60000 ms and calls startCountDown, which
     * then finds about 60 seconds left and builds the timer. On failure it re-enables the code
     * button and shows the message.
     */
    private final Handler verifyCodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            appMessage.cancelProgress();
            if (msg.what == 1) {
                VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
                startCountDown();
            } else {
                getVerifyButton.setClickable(true);
                String str = (String)msg.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), str);
            }
            return false;
        }
    });

    /**
     * The prefix is read without trimming. An empty prefix or phone re-enables the button and
     * shows a toast. Otherwise the "+" is stripped and the captcha opens; the code is only sent
     * from the captcha's close callback. The stored send count loaded here is the base that
     * sendVerifyCode increments.
     */
    private void requestVerifyCode() {
        phonePrefix = prefixText.getText().toString();
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phonePrefix)) {
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
        } else if (TextUtils.isEmpty(phone)) {
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
        } else {
            phonePrefix = phonePrefix.replace("+", "");
            showCaptcha();
            verifyCodeCount = VpnUtils.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);
        }
    }

    /**
     * Ignores the message status, so the local logout happens even when the server call failed.
     * The push alias is removed only for a positive userId. Then login data is cleared, the
     * analytics profile signed off, the VPN service stopped if connected, a guest login started,
     * prefs cleared, and the screen finished with RESULT_CANCELED.
     */
    private final Handler unbindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            if (userId > 0L) {
                PushAgent.getInstance(getApplicationContext()).deleteAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                    }
                });
            }
            AppDataHelper.clearLoginData(getApplicationContext());
            MobclickAgent.onProfileSignOff();
            if (KfjsqApplication.vpnConnected) {
                V2rayUtils.INSTANCE.stopVService();
            }
            LoginManager.getInstance().guestLogin(getApplicationContext(), true, null);
            VpnUtils.clearPrefs();

            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
    });

    /**
     * Sends the logout request in the background and captures userId there before the request. The
     * OAuth deauthorization for the current login type starts at once on the calling thread,
     * without waiting for the server logout.
     */
    private void unbindAndLogout() {
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = unbindHandler.obtainMessage();
                try {
                    userId = UserSession.getInstance().getUserId(getApplicationContext());
                    ServerApi serverApi = new ServerApi();
                    ServerData<Object> serverData = serverApi.logout(getApplicationContext());
                    if (serverData != null) {
                        message.what = serverData.getStatus();
                    } else {
                        // A null response and an exception both produce what -1 with the
                        // bad-network text. unbindHandler reads neither value.
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                }
                unbindHandler.sendMessage(message);
            }
        });
        unbindOauth(AppDataHelper.toShareMedia(UserSession.getInstance().getLoginType(getApplicationContext())));
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only a result from the prefix picker that came back with data. The code is shown
        // with a leading "+", which requestVerifyCode and bindPhone strip again before sending.
        if (requestCode == PREFIX_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String prefix = data.getStringExtra("nation_prefix");
            prefixText.setText("+" + prefix);
        }
    }

    /**
     * Example: after a send the deadline is saved 60000 ms ahead. Reopening the screen 20000 ms
     * later leaves 40000, so a timer is built with 40000 ms. At 59500 ms later only 500 remain,
     * which is not over 1000, so no timer is built. A stored 0 means no countdown is pending.
     */
    private void startCountDown() {
        long lastCountDownTime = VpnUtils.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
        long countDownTime = 0;
        if (lastCountDownTime != 0) {
            countDownTime = lastCountDownTime - System.currentTimeMillis();
        }
        if (countDownTime > 1000L) {
            countDownTimer = new ButtonCountDownTimer(getApplicationContext(), getVerifyButton, getString(R.string.common_retry),
                    countDownTime);
        }
    }

    /**
     * Only QQ, WEIXIN and FACEBOOK logins are deauthorized through UMShareAPI; other login types
     * do nothing here.
     */
    private void unbindOauth(SHARE_MEDIA shareMedia) {
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.FACEBOOK) {
            LogUtil2.log(TAG, "解绑"+shareMedia);
            UMShareAPI.get(this).deleteOauth(this, shareMedia, shareAuthListener);
        }
    }

    /**
     * Each callback only logs the stage of the deauthorization; no UI or state changes.
     */
    private final UMAuthListener shareAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil2.log(TAG, "+++++++++++三方平台 " + platform + "开始解除授权+++++++++++");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil2.log(TAG, "+++++++++++三方平台 " + platform + " code = " + action + " 解除授权成功+++++++++++");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtil2.log(TAG, "----------三方平台 " + platform + " 解除授权错误 code = " + action + " 错误 = " + t + "----------");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtil2.log(TAG, "+++++++++++三方平台 " + platform + "取消解除授权+++++++++++");
        }
    };

    /**
     * Chooses the captcha language: Traditional Chinese for the Taiwan locale, English for the
     * English locale, and Simplified Chinese for anything else, including a null locale.
     */
    private void showCaptcha() {
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 231);
        CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
        if (locale != null && !locale.equals(LanguageUtil.CHINESE_LOCALE)) {
            if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_ZH_TW;
            } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_EN_US;
            }
        }
        LanguageUtil.getSystemLocale(getApplicationContext());
        CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID") //设置验证id
                .languageType(langType) //设置语言
                .debug(false)
                .listener(new CaptchaListener() {
                    // onValidate keeps the token. onClose decides what follows: a close after
                    // successful verification sends the code using the phonePrefix and phone
                    // fields set by requestVerifyCode. Any other close, or onError, re-enables the
                    // code button.
                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        captchaValidate = validate;
                        LogUtil2.log(TAG, "result=" + result+ "  validate="+validate + "   msg="+msg);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        LogUtil2.log(TAG, "closeType = " + closeType);
                        if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == closeType) {
                            sendVerifyCode(phonePrefix, phone);
                        } else {
                            getVerifyButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        getVerifyButton.setClickable(true);
                    }
                })
                .build(this);
        Captcha captcha = Captcha.getInstance().init(captchaConfiguration);
        captcha.validate();
    }

    /**
     * On status 1 this saves the send count plus one and sets what to 1. Otherwise what stays 0
     * from obtainMessage, and obj holds the server message, the bad-server text when that message
     * is empty, or the bad-network text when there is no response. verifyCodeHandler therefore
     * always has a string to show on failure.
     */
    public void sendVerifyCode(final String prefix, final String phone) {
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData = serverApi.sendVerifyCode(getApplicationContext(), prefix, phone, captchaValidate,
                        "PHONE_REGISTRY");
                Message message = verifyCodeHandler.obtainMessage();
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        VpnUtils.saveInt(getApplicationContext(), "get_verify_code_num_of_time", verifyCodeCount + 1);
                        message.what = 1;
                    } else if (TextUtils.isEmpty(serverData.getMsg())) {
                        message.obj = getString(R.string.common_bad_server);
                    } else {
                        message.obj = serverData.getMsg();
                    }
                } else {
                    message.obj = getString(R.string.common_bad_net);
                }
                verifyCodeHandler.sendMessage(message);
            }
        });
    }
}
