/*
 * Screen that binds a phone number to the signed-in account: the user picks a country prefix,
 * passes a captcha to get an SMS code, then submits the phone, the code and, when required, a new
 * password. Each server call runs on BackgroundExecutor and reports back through a Handler, which
 * updates the UI on the main thread. The fields phonePrefix, phone and password are filled by the
 * click paths and then read by those background tasks and handlers. A persisted deadline lets the
 * resend countdown survive reopening the screen. When the screen was opened for a new user
 * (fromPosition 1), leaving it logs the user out instead of just closing.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.KfjsqUI.user.login.PhonePrefixActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Locale;
import java.util.Map;

public class BindPhoneActivity extends KfjsqBaseActivity implements View.OnClickListener {


    /**
     * Intent extra read in onCreate with a default of 1, so a caller that omits it gets the
     * new-user behaviour where backing out forces a logout.
     */
    public static final String BIND_FROM_POSITION_KEY = "bind_from_position";
    /**
     * Request code for PhonePrefixActivity; onActivityResult only accepts a prefix when the result
     * carries this code.
     */
    private static final int PHONE_PREFIX_REQUEST = 601;

    private TextView phonePrefixView;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private Button getVerifyButton;
    private Button bindButton;

    private ButtonCountDownTimer countDownTimer;
    private AppMessageKfjsq appMessage;
    /**
     * User id captured on the background thread before logging out, so the logout handler can
     * remove the push alias after session data is cleared.
     */
    private Long pushAliasId;
    /**
     * 1 means the bind is mandatory for a new login; any other value lets back simply finish.
     */
    private int fromPosition;
    private String phonePrefix;
    private String phone;
    private String password;
    /**
     * True when the session has no usable login account, so the bind must also set a password;
     * decided once in onCreate.
     */
    private boolean needPassword = false;


    //获取验证码的响应
    private final Handler sendVerifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Handler built without an explicit Looper on the thread that creates the activity, so
            // this callback runs on the UI thread. A what of 1 means the code was sent; anything
            // else carries an error text in obj.
            appMessage.cancelProgress();
            if (message.what == 1) {
                // Stores an absolute deadline 60 seconds ahead rather than a duration, so
                // startCountDown can work out the remaining time even after the activity is
                // recreated.
                PrefsUtil.putLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
                startCountDown();
            } else {
                // Button was disabled in onClick; only the failure path re-enables it here.
                getVerifyButton.setClickable(true);
                String msg = (String) message.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), msg);
            }
            return false;
        }
    });

    private int verifyCodeCount;
    private String captchaValidate;

    //绑定的响应
    private final Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            appMessage.cancelProgress();
            // Re-enabled on both outcomes because submitBind disabled it before starting the
            // request.
            bindButton.setClickable(true);
            if (message.what == 1) {
                //取消倒计时
                if (countDownTimer != null && countDownTimer.isRunning()) {
                    countDownTimer.cancel();
                }
                //清除计时数据
                PrefsUtil.putLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
                UserSession.getInstance().setLoginState(getApplicationContext(), 2);
                //保存手机号相关信息
                PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phone);
                PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
                // The password is saved only when the user had to enter one; otherwise the field
                // may hold unused text.
                if (needPassword) {
                    PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", password);
                }
                //绑定成功
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                String msg = (String) message.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), msg);
            }
            return true;
        }
    });


    //退出登录的响应
    private final Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs the same local cleanup whatever the server returned, since message.what is
            // never checked: the user ends up signed out locally either way.
            appMessage.cancelProgress();
            if (pushAliasId > 0L) {
                PushAgent.getInstance(getApplicationContext()).deleteAlias(String.valueOf(pushAliasId), "SpeedInId", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            }
            // Local login data is cleared before guestLogin so the guest session does not inherit
            // the old account.
            AppDataHelper.clearLoginData(BindPhoneActivity.this);
            MobclickAgent.onProfileSignOff();
            //V2 模式时全局停止 v2ray
            if (KfjsqApplication.vpnConnected)
                V2rayUtils.INSTANCE.stopVService();

            // Falls back to a guest session, then finishes with RESULT_CANCELED so the caller can
            // tell the bind did not complete.
            LoginManager.getInstance().guestLogin(getApplicationContext(), true, null);
            PrefsUtil.clearCache();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bind_phone);

        View backButton = findViewById(R.id.actionbar_back_btn);
        backButton.setOnClickListener(this);
        TextView rightButton = (TextView) findViewById(R.id.action_bar_right);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.bind_phone_title));

        getVerifyButton = (Button) findViewById(R.id.id_bind_get_verify_button);
        getVerifyButton.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.id_bind_btn_binding);
        bindButton.setOnClickListener(this);
        phonePrefixView = (TextView) findViewById(R.id.id_bind_phone_prefix);
        phonePrefixView.setOnClickListener(this);
        // Pre-fills the prefix last saved by a successful bind; the view shows it with a leading
        // plus, which later reads strip off again.
        String prefix = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", "");
        if (!TextUtils.isEmpty(prefix)) {
            phonePrefixView.setText("+" + prefix);
        }
        findViewById(R.id.id_bind_go_to_phone_prefix).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.id_bind_et_phone);
        verifyCodeInput = (EditText) findViewById(R.id.id_bind_et_verify_code);
        passwordInput = (EditText) findViewById(R.id.id_bind_et_phone_pwd);
        appMessage = new AppMessageKfjsq();
        // Missing extra defaults to 1, the new-user case.
        fromPosition = getIntent().getIntExtra(BIND_FROM_POSITION_KEY, 1);
        //	1、表示新登录用户
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        String account = UserSession.getInstance().getLoginTypeAccount(getApplicationContext());
        // A real stored account that is not a placeholder email means the user can already log in,
        // so no password is asked for; an empty or placeholder account forces one.
        if (!TextUtils.isEmpty(account) && !PrefsUtil.isPlaceholderEmail(account)) {
            passwordInput.setVisibility(View.GONE);
            needPassword = false;
        } else {
            needPassword = true;
            passwordInput.setVisibility(View.VISIBLE);
        }
        // Resumes any countdown still pending from an earlier code request so the resend button is
        // not freed early.
        startCountDown();
    }


    //提交绑定
    private void submitBind() {
        // Fields are written here, before validation, because the background task and bindHandler
        // read these same fields. Example: a view showing "+44" with phone "7000123" gives prefix
        // "44" and account "44-7000123".
        phonePrefix = phonePrefixView.getText().toString().trim();
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        final String verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phonePrefix)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        } else {
            phonePrefix = phonePrefix.replace("+", "");
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
            phoneInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_verify_note);
            verifyCodeInput.requestFocus();
            return;
        }
        if (needPassword) {
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.login_input_pwd_note);
                passwordInput.requestFocus();
                return;
            }
            // Password length must fall in 6 to 50 characters inclusive; a 5-character entry stops
            // here with a hint.
            if (password.length() < 6 || password.length() > 50) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.set_new_pwd_valid_pwd_input_note);
                passwordInput.requestFocus();
                return;
            }
        }
        // Disabled before the request to block double submission; bindHandler re-enables it.
        bindButton.setClickable(false);
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi server = new ServerApi();
                // The account string joins prefix and number with a dash, and the prefix is also
                // passed separately.
                ServerData<Object> serverData = server.bindAccount(getApplicationContext(), phonePrefix + "-" + phone, 10, null, verifyCode, phonePrefix);
                if (serverData != null) {
                    // The bind outcome is always tracked; a null reply is logged as status 0 with
                    // a network-failure text.
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 3, serverData.getStatus(), serverData.getMsg());
                } else {
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 3, 0, "网络不通");
                }
                // Password setup runs only after a successful bind. It changes the password from
                // the literal "111111" to the entered one, then logs in with the new credentials;
                // a login status of 1 or 119 counts as success for saving login info. Failures in
                // these steps are not reported, since bindHandler sees only the bind status.
                if (needPassword && serverData != null && serverData.getStatus() == 1) {
                    ServerData<Object> pwdData = server.changePassword(getApplicationContext(), "111111", password);
                    if (pwdData != null && pwdData.getStatus() == 1) {
                        Map<String, Object> loginParam = AppDataHelper.buildRequestParams(getApplicationContext());
                        loginParam.put("account", phonePrefix + "-" + phone);
                        loginParam.put("password", password);
                        loginParam.put("loginType", 3);
                        ServerData<LoginInfo> loginServerData = server.userLogin(getApplicationContext(), loginParam);
                        if (loginServerData != null && (loginServerData.getStatus() == 1 || loginServerData.getStatus() == 119)) {
                            AppDataHelper.saveLoginInfo(getApplicationContext(), loginServerData.getFields(), password);
                        }
                    }
                }
                if (serverData != null && serverData.getStatus() == 1) {
                    // Refreshes the cached list of bound accounts; an empty or missing list leaves
                    // the cached one unchanged.
                    ServerData<BindList> serverBindList = server.getBoundList(getApplicationContext());
                    if (serverBindList != null && serverBindList.getStatus() == 1
                            && serverBindList.getFields() != null
                            && serverBindList.getFields().getBound() != null
                            && serverBindList.getFields().getBound().size() > 0) {
                        UserSession.getInstance().setAccountList(getApplicationContext(), serverBindList.getFields().getBound());
                    }
                }
                Message msg = bindHandler.obtainMessage();
                if (serverData != null) {
                    // The server status becomes msg.what, so bindHandler treats only 1 as success.
                    // A blank server message is replaced by a generic server error text.
                    msg.what = serverData.getStatus();
                    msg.obj = TextUtils.isEmpty(serverData.getMsg()) ? getString(R.string.common_bad_server) : serverData.getMsg();
                } else {
                    // 4097 marks "no response" so it can never equal the success status 1.
                    msg.what = 4097;
                    msg.obj = getString(R.string.common_bad_net);
                }
                bindHandler.sendMessage(msg);

            }
        });
    }

    //请求验证码
    private void requestVerifyCode() {
        // The prefix is not trimmed here, unlike submitBind; the plus is removed only after both
        // fields pass the emptiness checks.
        phonePrefix = phonePrefixView.getText().toString();
        phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phonePrefix)) {
            // onClick disabled the button before calling here, so each validation failure must
            // re-enable it.
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
        } else if (TextUtils.isEmpty(phone)) {
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
        } else {
            phonePrefix = phonePrefix.replace("+", "");
            showCaptcha();
            // Stored send count is read here so submitVerifyCode can write back count plus one
            // after a successful send.
            verifyCodeCount = PrefsUtil.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);
        }
    }


    //点击返回后，先退出
    private void logoutAndExit() {
        // Progress stays up until logoutHandler runs and cancels it.
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = logoutHandler.obtainMessage();
                try {
                    // Read inside the try so a failure here still reaches logoutHandler with what
                    // set to -1.
                    pushAliasId = UserSession.getInstance().getUserId(getApplicationContext());
                    ServerApi server = new ServerApi();
                    ServerData<Object> serverData = server.logout(getApplicationContext());
                    if (serverData != null) {
                        msg.what = serverData.getStatus();
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_net);
                }
                logoutHandler.sendMessage(msg);
            }
        });
        //第三方退出登录
        unbindThirdParty(AppDataHelper.toShareMedia(UserSession.getInstance().getLoginType(getApplicationContext())));
    }

    private void startCountDown() {
        // Deadline is an absolute time in ms, 0 when none. Example: stored as T+60000 and read at
        // T+20000 gives 40000 remaining, so a timer is created. An expired deadline gives a
        // negative value, and 0 stays 0; neither creates a timer.
        long countTime = PrefsUtil.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
        if (countTime != 0) {
            countTime = countTime - System.currentTimeMillis();
        }
        // Anything at or under one second is ignored, so a nearly finished countdown is not
        // restarted.
        if (countTime > 1000) {
            countDownTimer = new ButtonCountDownTimer(getApplicationContext(), getVerifyButton, getString(R.string.common_retry), countTime);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the displayed prefix unchanged.
        if (requestCode == PHONE_PREFIX_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            String prefix = data.getStringExtra("nation_prefix");
            // A plus is added for display; submitBind and requestVerifyCode strip it before
            // sending.
            phonePrefixView.setText("+" + prefix);
        }
    }


    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            // In the new-user case, backing out shows a note and logs out rather than leaving a
            // half-set-up account signed in.
            if (fromPosition == 1) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.new_user_bind_note);
                logoutAndExit();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.id_bind_phone_prefix || v.getId() == R.id.id_bind_go_to_phone_prefix) {
            // Both the prefix text and its arrow open the same picker, matched by
            // PHONE_PREFIX_REQUEST in onActivityResult.
            startActivityIfNeeded(new Intent(this, PhonePrefixActivity.class), PHONE_PREFIX_REQUEST);
        } else if (v.getId() == R.id.id_bind_get_verify_button) {
            //校验参数，然后获取验证码
            getVerifyButton.setClickable(false);
            // While a countdown runs, the tap only disables the button and sends no request.
            if (countDownTimer != null && countDownTimer.isRunning()) {
                // 正在倒计时，不再请求
            } else {
                InputMethodManager imd = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imd.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                requestVerifyCode();
            }
        } else if (v.getId() == R.id.id_bind_btn_binding) {
            // The keyboard is hidden first so validation hints and the progress dialog are not
            // covered.
            InputMethodManager imd = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imd.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            submitBind();
        }
        // Click tracking runs for every view, after the branch handling.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from touching the button after the activity is gone; the
        // stored deadline is kept for the next visit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void unbindThirdParty(SHARE_MEDIA platform) {
        // Only these three platforms are deauthorised; other login types, including phone or
        // email, are skipped.
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.FACEBOOK) {
            LogUtil2.d(className, "解绑" + platform);
            UMShareAPI.get(this).deleteOauth(this, platform, authListener);
        }
    }

    /**
     * Callbacks only log each stage of deauthorisation; none of them affects the logout flow.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil2.d(className, "+++++++++++三方平台 " + share_media + "开始解除授权+++++++++++");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtil2.d(className, "+++++++++++三方平台 " + share_media + " code = " + i + " 解除授权成功+++++++++++");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LogUtil2.d(className, "----------三方平台 " + share_media + " 解除授权错误 code = " + i
                    + " 错误 = " + throwable + "----------");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LogUtil2.d(className, "+++++++++++三方平台 " + share_media + "取消解除授权+++++++++++");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same rule as the action bar back button and always consumes
        // the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromPosition == 1) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.new_user_bind_note);
                logoutAndExit();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCaptcha() {
        // The language chosen for the captcha comes from the app locale: null or Chinese gives
        // simplified Chinese, Taiwan gives traditional Chinese, English gives US English, and any
        // other locale keeps the simplified Chinese set on the previous line.
        Locale currentLoc = LanguageUtil.getLocale(getApplicationContext(), 231);
        CaptchaConfiguration.LangType lang = CaptchaConfiguration.LangType.LANG_ZH_CN;
        if (currentLoc == null || currentLoc.equals(LanguageUtil.CHINESE_LOCALE)) {
            lang = CaptchaConfiguration.LangType.LANG_ZH_CN;    //默认中文
        } else if (currentLoc.equals(LanguageUtil.TAIWAN_LOCALE)) {
            lang = CaptchaConfiguration.LangType.LANG_ZH_TW;
        } else if (currentLoc.equals(LanguageUtil.ENGLISH_LOCALE)) {
            lang = CaptchaConfiguration.LangType.LANG_EN_US;
        }
        LanguageUtil.getSystemLocale(getApplicationContext());
        // 设置验证码配置信息
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")                // 验证码ID
                .languageType(lang)     // 多语言
                .debug(false)
                .listener(new com.netease.nis.captcha.CaptchaListener() {
                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        // The validate token is stored for submitVerifyCode, which sends it with
                        // the SMS request once the dialog closes.
                        captchaValidate = validate;
                        LogUtil2.d(className, "result=" + result + "  validate=" + validate + "   msg=" + msg);
                    }

                    @Override
                    public void onClose(Captcha.CloseType type) {
                        //关闭验证码窗口回调
                        LogUtil2.d(className, "closeType = " + type);
                        // Only a close after a passed check sends the code; a manual close or an
                        // error just frees the button so the user can try again.
                        if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == type) {
                            submitVerifyCode(phonePrefix, phone);
                        } else {
                            getVerifyButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        getVerifyButton.setClickable(true);
                    }
                })
                .build(this);
        // 弹出验证码
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * 请求发送验证码
     */
    public void submitVerifyCode(final String internationalCode, final String cellphone) {
        // 显示一个等待框
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi server = new ServerApi();
                // The captcha token stored by onValidate is sent along with the prefix and number;
                // "PHONE_REGISTRY" is passed as the request's purpose value.
                ServerData<Object> serverData = server.sendVerifyCode(getApplicationContext(), internationalCode, cellphone, captchaValidate, "PHONE_REGISTRY");
                Message msg = sendVerifyHandler.obtainMessage();
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        // The send counter is incremented only on success, starting from the value
                        // requestVerifyCode read.
                        PrefsUtil.putInt(getApplicationContext(), "get_verify_code_num_of_time", verifyCodeCount + 1);
                        msg.what = 1;
                    } else {
                        // Failure leaves what at 0 from obtainMessage, so sendVerifyHandler takes
                        // its error branch; a blank server message becomes a generic server error
                        // text.
                        if (TextUtils.isEmpty(serverData.getMsg())) {
                            msg.obj = getString(R.string.common_bad_server);
                        } else {
                            msg.obj = serverData.getMsg();
                        }
                    }
                } else {
                    // A null reply means no usable response, so a network error text is shown.
                    msg.obj = getString(R.string.common_bad_net);
                }
                sendVerifyHandler.sendMessage(msg);
            }
        });
    }
}
