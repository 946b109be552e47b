/*
 * Runs the sign-in screen, which has a login tab, a register tab and QQ/WeChat sign-in icons. Each
 * submit path trims and validates the input. If the app reports a connected VPN or netSafe state,
 * it asks for confirmation first. It then calls BindApi.login, starts a background registration,
 * or requests third-party platform info. Replies come back through the Handler fields, which are
 * built on the UI thread. The package-private final methods, such as handleLoginResult,
 * onLoginSuccess and finishWithAd, can be called by other classes in the package. tabMode is the
 * shared state that decides which field pair is saved as credentials and whether a registration
 * event is logged.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.KfjsqUI.main.MainDataLoader;
import cc.oasis.minor1.KfjsqUI.user.ForgetKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.bind.BindApi;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.CheckInHistoryChecker;
import cc.oasis.minor1.commonKfjsq.util.ClipboardUtil;
import cc.oasis.minor1.commonKfjsq.util.CustomerServiceUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ScanResultUtil;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.UserStateSync;
import cc.oasis.minor1.netTest.TestAty;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.ClearEditTextKfjsq;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.qq.gdt.action.GDTAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.ad.nativead.NativeInAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 用户登录、注册带三方入口界面
*/
public class LoginKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to every Logger.debug call in this activity.
     */
    private static final String TAG = "LoginKfjsqActivity";
    private Button registerSubmitButton;
    /**
     * Package-private, unlike the other views, so other classes in this package can reach it;
     * onClick makes it unclickable when a login is submitted.
     */
    Button loginSubmitButton;
    private EditText loginPwdInput, loginEmailInput;
    private EditText registerPwdInput, registerEmailInput;
    private TextView forgetPasswordView;
    private View loginLayout, registerLayout;
    private TextView loginTabText, registerTabText;
    private View loginTabFlag;
    private View registerTabFlag, thirdLoginLayout;
    private ImageView qqLoginIcon, wechatLoginIcon, cancelLoginIcon;
    private View loginTabLayout, registerTabLayout;
    /**
     * Intent extra read in initData; start() writes it. Any value other than tabLogin or
     * tabRegister leaves the current tab unchanged.
     */
    public static final String aimTabExtra = "param_aim_tab"; // 跳转到目标Tab
    public static final String tabLogin = "tab_login"; // 登录Tab
    public static final String tabRegister = "tab_register"; // 注册Tab
    private String pushPoint; // push 信息带过来的参数
    /**
     * Starts at 0, so initData prefills the login fields. The two switch methods only act when
     * moving from the other mode, so switching to the tab already shown does nothing.
     */
    private int tabMode = 0; // 登录/注册Tab模式，登录——0，注册——1
    /**
     * Not assigned in this class; when 1, the register button logs in with the register fields
     * instead of registering again and shows no dialog.
     */
    int registerState = 0; // 注册状态，为 1 时注册提交直接走登录
    /**
     * Read by submitLogin but not assigned in this class, so submitLogin sends whatever other
     * package classes stored here, or null.
     */
    String account, nickname;
    /**
     * Both submit buttons set this to 4, which logSignUpEvent reports as "email".
     * handleLoginResult compares against 4 to decide whether to save credentials or call
     * submitLogin.
     */
    int loginType;
    /**
     * Not assigned in this class; onActivityResult reads it for loginRequestCode to choose
     * finishWithAd over a plain finish.
     */
    boolean pendingAd = false;
    /**
     * Trimmed copies of the inputs taken at submit time, so saveLoginCredentials stores exactly
     * the strings that were sent.
     */
    String loginPassword, loginAccount, registerPassword, registerAccount;
    private static final int loginRequestCode = 501;
    AppMessageKfjsq messageHelper;
    ViewGroup contentWrap, contentWrapTop;
    /**
     * These Handlers are created while the activity is constructed on the main thread, so their
     * callbacks run on the UI thread even when messages come from BackgroundExecutor tasks.
     */
    private Handler loginHandler = new Handler(new LoginCallback(this));
    private UMAuthListener authListener = new ThirdPartyAuthListener(this);
    private Handler changeAccountHandler = new Handler(new BindEmailCallback(this));
    boolean stateFlag = false;
    Handler loginResultHandler = new Handler(new LoginResultCallback(this));
    Handler registerHandler = new Handler(new RegisterCallback(this));

    @Override
    public void finish() {
        // Plays the slide-down exit that pairs with the slide-up entry set in onCreate;
        // finishWithAd and onActivityResult also close through here, so every exit path gets this
        // animation.
        super.finish();
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "resultcode:" + resultCode + "requestCode:" + requestCode);
        // Forwards the result to UMShareAPI so the authorization started by getPlatformInfo can
        // complete and reach authListener. Any exception is swallowed so the request-code checks
        // below still run.
        try {
            UMShareAPI.get(LoginKfjsqActivity.this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.debug(TAG, "umeng onResult Err");
        }
        // A successful result for request code 0 is passed on to this activity's caller before
        // closing.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
        // For loginRequestCode the screen closes whatever the resultCode; pendingAd only chooses
        // whether the ad is loaded on the way out.
        if (requestCode == loginRequestCode) {
            if (pendingAd) {
                finishWithAd();
            } else {
                finish();
            }
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_btn_login_submit:
                // Stored in fields rather than locals because saveLoginCredentials and the dialog
                // listeners need the same values later.
                loginPassword = loginPwdInput.getText().toString().trim();
                loginAccount = loginEmailInput.getText().toString().trim();
                // Passing false skips the 6 to 50 length rule, so login only needs a non-empty,
                // well-formed email and a non-empty password.
                if (!validateInput(loginEmailInput, loginPwdInput, loginAccount, loginPassword, false)) {
                    break;
                }
                // Disabled before sending so repeated taps cannot send a second login while the
                // first is in flight.
                loginSubmitButton.setClickable(false);
                loginType = 4;
                // The login button sits in loginLayout, which is only visible in tab mode 0; in
                // mode 1 nothing is sent.
                if (0 == tabMode) {
                    // A connected VPN takes priority over netSafe when choosing the prompt; if
                    // neither is set, the prompt stays null and login is sent with no dialog.
                    String logoutPrompt = null;
                    if (KfjsqApplication.vpnConnected) {
                        logoutPrompt = getString(R.string.account_logout_prompt_1);
                    } else if (KfjsqApplication.netSafe) {
                        logoutPrompt = getString(R.string.account_logout_prompt_2);
                    }
                    if (!TextUtils.isEmpty(logoutPrompt)) {
                        new KfjsqCommonDlg(this).setTitleText(logoutPrompt, true)
                                .setConfirmText(getString(R.string.confirm_2))
                                .setCancelText(getString(R.string.cancel_2))
                                .setCancelClickListener(new LoginCancelListener(this))
                                .setSureClickListener(new LoginConfirmListener(this))
                                .show();
                    } else {
                        // openId is null because this is an email login with no third-party
                        // identity.
                        requestLogin(null, loginAccount, "", loginPassword, 4);
                    }
                }
                break;
            case R.id.login_forget:
                startActivity(new Intent(this, ForgetKfjsqPasswordActivity.class));
                break;
            case R.id.id_ll_select_register:
                switchToRegisterTab();
                break;
            case R.id.id_ll_select_login:
                switchToLoginTab();
                break;
            case R.id.id_btn_register_submit:
                registerPassword = registerPwdInput.getText().toString().trim();
                registerAccount = registerEmailInput.getText().toString().trim();

                // Passing true adds the password length check, so registration rejects passwords
                // shorter than 6 or longer than 50 characters.
                if (!validateInput(registerEmailInput, registerPwdInput, registerAccount, registerPassword, true)) {
                    break;
                }
                loginType = 4;
                if (1 == registerState) { // 注册状态为 1 时直接登录
                    // Sends a login with the register fields and stops, so neither the prompt nor
                    // performRegister runs.
                    requestLogin(null, registerAccount, "", registerPassword, loginType);
                    break;
                }
                String logoutPrompt = null;
                if (KfjsqApplication.vpnConnected) {
                    logoutPrompt = getString(R.string.account_logout_prompt_1);
                } else if (KfjsqApplication.netSafe) {
                    logoutPrompt = getString(R.string.account_logout_prompt_2);
                }
                if (!TextUtils.isEmpty(logoutPrompt)) {
                    new KfjsqCommonDlg(this).setTitleText(logoutPrompt, true)
                            .setConfirmText(getString(R.string.confirm_2))
                            .setCancelText(getString(R.string.cancel_2))
                            .setCancelClickListener(null)
                            .setSureClickListener(new RegisterConfirmListener(this))
                            .show();
                } else {
                    // Progress is shown here because performRegister only queues a RegisterTask
                    // and returns immediately.
                    messageHelper.showProgress(this);
                    performRegister(registerAccount, registerPassword);
                }

                break;
            case R.id.id_qq_login:
                loginWithThirdParty(SHARE_MEDIA.QQ);
                break;
            case R.id.id_wechat_login:
                loginWithThirdParty(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.id_cancel_login_x:
                finish();
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including cases that broke out early and the
        // close icon that called finish.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 登录页面状态栏透明
     */
    @Override
    public void onContentChanged() {
        // Below KitKat the status bar is left as it is; initView still adds the status bar height
        // to the close icon's margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarUtilKfjsq.setTranslucentForImageView(this, 0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the slide-up entry replaces the default transition.
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CheckInHistoryChecker.check(getApplicationContext());
        PrefsUtil.initPrefs();

        // initView must run first, because initData writes into the views and toggles tabs that
        // initView looks up; the reverse order would hit null fields.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
     * Example: value 4 with loginType 4 sets login state 2, saves credentials, then finishes with
     * an ad. Value 4 with loginType 2 skips the save and calls submitLogin. Any other value
     * finishes with an ad without saving.
     */
    final void handleLoginResult(int value) {
        if (value == 4 && loginType == 4) {
            UserSession.getInstance().setLoginState(getApplicationContext(), 2);
            saveLoginCredentials();
        }

        if (value == 4 && loginType != 4) { // 切换登录方式
            submitLogin();
        } else {
            finishWithAd();
        }
    }


    final void submitLogin() {
        // Fields and session values are copied into the map on the calling thread, so
        // SubmitLoginTask works on a fixed snapshot.
        final Map<String, Object> param = new HashMap<>();
        param.put("account", account);
        param.put("loginType", loginType);
        param.put("nickname", nickname);
        param.put("userId", UserSession.getInstance().getUserId(getApplication()));
        param.put("token", UserSession.getInstance().getToken(getApplicationContext()));

        BackgroundExecutor.execute(new SubmitLoginTask(this, param));
    }

    final void beginLoginTask() {
        // Any exception from showing progress is swallowed so the LoginTask is still queued.
        try {
            messageHelper.showProgress(this);
        } catch (Exception e) {
            // 忽略进度框异常
        }
        BackgroundExecutor.execute(new LoginTask(this));
    }

    final void onLoginSuccess() {
        Logger.debug(TAG, "loginSuccess");
        // The speed cache, the three line and group lists, and the stored managed line are cleared
        // first, so data from the previous account does not mix with what loadInitialLines fetches
        // below.
        TestAty.clearSpeedCache(getApplicationContext());
        VpnLineManager.getInstance().getLineList().clear();
        VpnLineManager.getInstance().getGroupList().clear();
        VpnLineManager.getInstance().getTopGroups().clear();
        PrefsUtil.putString(getApplicationContext(), "managered_line_china", "");

        // 用户登录成功事件的track
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // The registration event is sent only when the register tab was active; a login from the
        // login tab sends none.
        if (tabMode == 1) { // 注册Tab
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        }

        ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_login_success));
        BindApi bindApi = new BindApi();
        // The session refreshes are issued after the caches are cleared, so the new user's lines,
        // info, config, account and messages replace the old ones.
        VpnLineManager.getInstance().loadInitialLines(getApplicationContext());
        bindApi.refreshUserInfo(getApplicationContext());
        bindApi.refreshConfig(getApplicationContext());
        bindApi.refreshAccount(getApplicationContext());
        bindApi.setSwitch(getApplicationContext(), 4, true);
        bindApi.setSwitch(getApplicationContext(), 5, true);
        bindApi.refreshMessages(getApplicationContext());
        ClipboardUtil.setUserId(this, UserSession.getInstance().getUserId(this));
        ClipboardUtil.check(getApplicationContext());
        UserStateSync.sync(getApplicationContext());
        CustomerServiceUtil.update(getApplicationContext(), null);
        new MainDataLoader().load(getApplicationContext());
    }

    final void handlePushPoint() {
        // pushPoint comes from the "point" extra read in initData; null or empty means nothing is
        // handled.
        if (!TextUtils.isEmpty(pushPoint)) {
            ScanResultUtil.handle(LoginKfjsqActivity.this, pushPoint);
        }
    }

    final void finishWithAd() {
        // Progress is cancelled before anything else so the dialog does not outlive the window
        // that is about to close.
        messageHelper.cancelProgress();

        NativeInAd nativeInAd = new NativeInAd(getApplicationContext());
        List<Integer> unitIdList = new ArrayList<>();
        // Exactly one ad unit id is requested.
        unitIdList.add(2200);
        nativeInAd.setUnitIdList(unitIdList);
        /**调用广告*/
        nativeInAd.loadAd();
        // AfterLoginTask and the ad load are started before finish, so both continue after the
        // activity closes.
        BackgroundExecutor.execute(new AfterLoginTask(this));
        this.finish();
    }

    /**
     * Writes to both UserSession and the two prefs keys that initData and switchToLoginTab read
     * back to prefill the form. A tabMode other than 0 or 1 saves nothing.
     */
    final void saveLoginCredentials() {
        if (tabMode == 0) { // 登录Tab
            UserSession.getInstance().saveAccount(getApplicationContext(), loginAccount);
            UserSession.getInstance().setUserPass(getApplicationContext(), loginPassword);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", loginAccount);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", loginPassword);
        } else if (tabMode == 1) { // 注册Tab
            UserSession.getInstance().saveAccount(getApplicationContext(), registerAccount);
            UserSession.getInstance().setUserPass(getApplicationContext(), registerPassword);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", registerAccount);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", registerPassword);
        }
    }

    private void initData() {
        String account = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
        String pwd = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", "");
        Logger.debug(TAG, account);
        // tabMode is still 0 here, because nothing between initView and this line changes it, so
        // the prefill always runs on first load.
        if (0 == tabMode) {
            // Prefill happens only when the saved password is non-empty; an account stored without
            // a password is not shown.
            if (null != account && !TextUtils.isEmpty(pwd)) {
                loginPwdInput.setText(pwd);
                loginEmailInput.setText(account);
            }
        }
        pushPoint = getIntent().getStringExtra("point");
        if (!TextUtils.isEmpty(pushPoint)) {
            // The toast tells the user that the pushed item needs a login first; the point is kept
            // for handlePushPoint.
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.push_need_login));
        }
        String aimTab = getIntent().getStringExtra(aimTabExtra);
        String msgInfo = getIntent().getStringExtra("MessageInfo");
        // The explicit tab extra wins. MessageInfo is only checked when no tab extra is given, and
        // only the exact signup string switches tabs.
        if (!TextUtils.isEmpty(aimTab)) {
            if (tabLogin.equals(aimTab)) {
                switchToLoginTab(); // 登录Tab
            } else if (tabRegister.equals(aimTab)) {
                switchToRegisterTab(); // 注册Tab
            }
        } else if (!TextUtils.isEmpty(msgInfo)) {
            if ("speedin://signup".equals(msgInfo)) {
                switchToRegisterTab();
            }
        }

        boolean isInstallQQ = UMShareAPI.get(getApplicationContext()).isInstall(LoginKfjsqActivity.this, SHARE_MEDIA.QQ);
        Logger.debug(TAG, "------isInstallQQ------->" + isInstallQQ);
        // The QQ and WeChat icons are hidden when their apps are missing; the third-party layout
        // is still made visible below either way.
        if (!isInstallQQ) {
            qqLoginIcon.setVisibility(View.GONE);
        }

        boolean isInstallWX = UMShareAPI.get(getApplicationContext()).isInstall(LoginKfjsqActivity.this, SHARE_MEDIA.WEIXIN);
        Logger.debug(TAG, "------isInstallWX------->" + isInstallWX);
        if (!isInstallWX) {
            wechatLoginIcon.setVisibility(View.GONE);
        }

        thirdLoginLayout.setVisibility(View.VISIBLE); // 三方登录
    }

    private void initView() {
        // Created before any click can call showProgress; requestLogin also recreates it if it is
        // null.
        messageHelper = new AppMessageKfjsq();
        loginTabText = findViewById(R.id.login_tab_tv);
        registerTabText = findViewById(R.id.register_tab_tv);
        contentWrap = findViewById(R.id.id_content_wrap);
        contentWrapTop = findViewById(R.id.id_content_wrap_top);

        forgetPasswordView = findViewById(R.id.login_forget);
        loginSubmitButton = findViewById(R.id.id_btn_login_submit);
        loginTabLayout = findViewById(R.id.id_ll_select_login);
        registerTabLayout = findViewById(R.id.id_ll_select_register);
        loginTabFlag = findViewById(R.id.id_iv_flag_login);
        registerTabFlag = findViewById(R.id.id_iv_flag_register);
        loginLayout = findViewById(R.id.id_login_layout);
        // The cast shows this field holds the clearable edit-text subclass, even though it is
        // stored as a plain EditText.
        loginEmailInput = (ClearEditTextKfjsq) findViewById(R.id.id_et_login_email);
        loginPwdInput = findViewById(R.id.id_et_login_pwd);
        thirdLoginLayout = findViewById(R.id.id_ll_third_login);
        qqLoginIcon = findViewById(R.id.id_qq_login);
        wechatLoginIcon = findViewById(R.id.id_wechat_login);
        cancelLoginIcon = findViewById(R.id.id_cancel_login_x);
        PrefsUtil.setPasswordHidden(loginPwdInput); // 眼睛

        registerLayout = findViewById(R.id.id_layout_register);
        registerEmailInput = findViewById(R.id.id_et_register_email);
        registerPwdInput = findViewById(R.id.id_et_register_pwd);
        registerSubmitButton = findViewById(R.id.id_btn_register_submit);
        PrefsUtil.setPasswordHidden(registerPwdInput); // 眼睛

        registerSubmitButton.setOnClickListener(this);
        loginTabLayout.setOnClickListener(this);
        registerTabLayout.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        loginSubmitButton.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        cancelLoginIcon.setOnClickListener(this);

        // The top margin adds the status bar height because onContentChanged lets content draw
        // under a translucent status bar. For example, a 72 px status bar plus 33 px for 11 dp
        // gives a 105 px top margin.
        int statusBar = AppInfoUtil.getStatusBarHeight(getApplication());// 状态栏高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelLoginIcon.getLayoutParams();
        params.setMargins(AppInfoUtil.dp2px(this, 15),
                statusBar + AppInfoUtil.dp2px(this, 11), 0, 0);

        ViewTreeObserver vto = contentWrap.getViewTreeObserver();
        // The listener gets this activity and is attached to contentWrap, which scrollContent
        // moves.
        vto.addOnGlobalLayoutListener(new ContentLayoutListener(this));

        // 协议
        TextView privateProtocolTv = findViewById(R.id.id_private_protocol_text);
        // Span offsets are hard-coded for each translation, which is detected by "Continue" or
        // "繼續". The string must be at least as long as the largest offset (80 in English), or
        // setSpan throws IndexOutOfBoundsException. Rewording a translation also moves the
        // highlighted words.
        String s = getString(R.string.user_regist_protocol_1);
        SpannableStringBuilder span = new SpannableStringBuilder(s);
        int start1, end1, start2, end2;
        if (s.contains("Continue")) { // 英文
            start2 = 64;
            end2 = 80;
            start1 = 45;
            end1 = 60;
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 45, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 64, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (s.contains("繼續")) { // 繁体中文
            // These work out to 20 to 26 and 13 to 19, the same ranges as the coloured spans
            // below, so each clickable region matches its highlight.
            start2 = 20;
            end2 = 19 + 7;
            start1 = 12 + 1;
            end1 = 19;
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else { // 其他
            // These work out to 14 to 20 and 21 to 27, matching the coloured spans.
            start2 = 21;
            end2 = 21 + 6;
            start1 = 14;
            end1 = 14 + 6;
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00BE99)), 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        privateProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // 123 opens the privacy page and 456 the user agreement, as ProtocolSpan.onClick decides.
        span.setSpan(new ProtocolSpan(123), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ProtocolSpan(456), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateProtocolTv.setText(span);
    }

    private void switchToLoginTab() {
        // Acts only when leaving the register tab. It overwrites the login fields with the saved
        // credentials, so any text typed there earlier is replaced.
        if (tabMode == 1) {
            String account = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
            String pwd = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", "");
            Logger.debug(TAG, account);
            loginPwdInput.setText(pwd);
            loginEmailInput.setText(account);

            registerLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            tabMode = 0; // 登录Tab
            loginTabFlag.setVisibility(View.VISIBLE);
            // 32 versus 18 text size, together with the flag views, marks which tab is active.
            loginTabText.setTextSize(32);
            registerTabText.setTextSize(18);
            registerTabFlag.setVisibility(View.INVISIBLE);
            forgetPasswordView.setVisibility(View.VISIBLE);
        }
    }

    private void switchToRegisterTab() {
        if (tabMode == 0) {
            // The login fields are cleared when leaving the login tab; the register fields keep
            // whatever was typed.
            loginPwdInput.setText("");
            loginEmailInput.setText("");
            registerLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            tabMode = 1; // 注册Tab
            registerTabFlag.setVisibility(View.VISIBLE);
            loginTabFlag.setVisibility(View.INVISIBLE);
            forgetPasswordView.setVisibility(View.INVISIBLE);
            loginTabText.setTextSize(18);
            registerTabText.setTextSize(32);
        }
    }

    final void requestUserInfo() {

        // A new Handler is created on the calling thread, so this must be called from a thread
        // with a Looper, such as the UI thread.
        new ServerApi().refreshUserIdentity(1, getApplicationContext(), new Handler(new UserInfoCallback(this)));
    }

    final void logSignUpEvent() {
        String method = "email";
        // Example: loginType 5 reports "wechat". The 4 set by both submit buttons, and any
        // unlisted value, reports "email".
        switch (loginType) {
            case 2:
                method = "qq";
                break;
            case 5:
                method = "wechat";
                break;
            case 6:
                method = "google";
                break;
            case 7:
                method = "facebook";
                break;
            default:
                break;
        }

        Bundle param = new Bundle();
        param.putString("method", method);
        // firebaseAnalytics is inherited from KfjsqBaseActivity.
        firebaseAnalytics.logEvent("sign_up", param);

        GDTAction.logAction("REGISTER");
    }

    final void requestThirdPartyInfo(SHARE_MEDIA tharPlatformName) {
        // Only QQ, WeChat and Facebook are requested; any other platform is silently ignored. The
        // reply reaches authListener only if onActivityResult keeps forwarding to UMShareAPI.
        if (tharPlatformName == SHARE_MEDIA.QQ
                || tharPlatformName == SHARE_MEDIA.WEIXIN
                || tharPlatformName == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(LoginKfjsqActivity.this).getPlatformInfo(LoginKfjsqActivity.this, tharPlatformName, authListener);
        }
    }

    final void performRegister(String email, String pwd) {
        // Returns at once; the result is handled outside this method, so callers show progress
        // first.
        BackgroundExecutor.execute(new RegisterTask(this, email, pwd));
    }

    /**
     * Entry point used by other screens; tab should be tabLogin or tabRegister, because initData
     * ignores any other value.
     */
    public static void start(@NonNull Context context,
                             @NonNull String tab) {
        Intent starter = new Intent(context, LoginKfjsqActivity.class);
        starter.putExtra(aimTabExtra, tab);
        context.startActivity(starter);
    }

    private void scrollContent(boolean isNeed, int distanceY) { // 滑动内容区域
        // scrollTo is absolute, so false always returns the content to the top rather than undoing
        // a relative offset.
        if (isNeed) {
            contentWrap.scrollTo(0, distanceY);
        } else {
            contentWrap.scrollTo(0, 0);
        }
    }

    private boolean validateInput(EditText emailInput, EditText pwdInput, String account,
                                  String password, boolean needValidateInput) {
        // Checks run in order: empty account, empty password, email format, then length when
        // requested. The first failure shows a toast, focuses the field at fault and returns
        // false.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_mail_note));
            emailInput.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_pwd_note));
            pwdInput.requestFocus();
            return false;
        }

        if (!PrefsUtil.isValidEmail(account)) {//校验email合法性
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_regist_input_valid_email));
            emailInput.requestFocus();
            return false;
        }
        if (needValidateInput) {
            if (password.length() < 6 || password.length() > 50) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
                pwdInput.requestFocus();
                return false;
            }
        }
        return true;
    }

    private void requestLogin(String openId, String account, String unionId, String password, final int loginType) {
        try {
            // Recreated lazily so a login can start even if the helper was never set up; any
            // exception from showing progress is swallowed so the login is still sent.
            if (messageHelper == null) {
                messageHelper = new AppMessageKfjsq();
            }
            messageHelper.showProgress(this);
        } catch (Exception e) {
            // 忽略进度框异常
        }
        Logger.debug(TAG, "======================= 正在登录 ================================");
        // Uses the loginType parameter, not the field, so callers set the field beforehand; the
        // reply arrives on loginHandler.
        new BindApi().login(this, openId, password, account, loginType, loginHandler);
    }

    private void loginWithThirdParty(final SHARE_MEDIA loginType) {
        // The parameter named loginType here is a SHARE_MEDIA platform, not the int field of the
        // same name.
        String logoutPrompt = null;
        if (KfjsqApplication.vpnConnected) {
            logoutPrompt = getString(R.string.account_logout_prompt_1);
        } else if (KfjsqApplication.netSafe) {
            logoutPrompt = getString(R.string.account_logout_prompt_2);
        }
        if (!TextUtils.isEmpty(logoutPrompt)) {
            new KfjsqCommonDlg(this).setTitleText(logoutPrompt, true)
                    .setConfirmText(getString(R.string.confirm_2))
                    .setCancelText(getString(R.string.cancel_2))
                    .setCancelClickListener(null)
                    .setSureClickListener(new ThirdPartyConfirmListener(this, loginType))
                    .show();
        } else {
            requestThirdPartyInfo(loginType);
        }
    }

    private void changeAccount(final int bindType, String newAccount, String newPassword) {
        Map<String, Object> param = new HashMap<>(16);
        param.put("account", UserSession.getInstance().getAccount(getApplicationContext()));
        param.put("newAccount", newAccount);
        param.put("password", "111111");
        param.put("newPassword", newPassword);
        param.put("loginType", 4);
        param.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        param.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
        BindApi bindApi = new BindApi();
        // request returns its result directly, so the reply is posted to the handler only after
        // the call has finished.
        ServerData<Object> serviceData = bindApi.request(getApplicationContext(), ServicePath.UrlTypeEnum.BindEmail, param);

        Message msg = changeAccountHandler.obtainMessage();
        // bindType travels in arg1 so the handler can tell which binding the reply belongs to.
        msg.arg1 = bindType;
        if (serviceData != null) {
            msg.what = serviceData.getStatus();
            msg.obj = serviceData.getMsg();
        } else {
            // When request returns null, what is set to 4097 and obj stays empty, instead of
            // carrying a server status and message.
            msg.what = 4097;
        }
        changeAccountHandler.sendMessage(msg);
    }

    private class ProtocolSpan extends ClickableSpan {
        private int action;

        public ProtocolSpan(int action) {
            this.action = action;
        }

        /**
         * Left empty so the span draws with no underline or link colour; the visible colour comes
         * from the ForegroundColorSpan set over the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @TutorDataInstrumented
        @Override
        public void onClick(View widget) {
            // The action codes are the ones initView passes; any other value opens nothing but the
            // click is still tracked.
            if (this.action == 123) {
                Intent intent = new Intent(LoginKfjsqActivity.this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.user_regist_protocol_2_1));
                intent.putExtra("web_url", ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.PrivateProtocol));
                LoginKfjsqActivity.this.startActivity(intent);
            } else if (action == 456) {
                Intent intent = new Intent(LoginKfjsqActivity.this, KfjsqWebViewActivity.class);
                intent.putExtra("web_title", getString(R.string.user_regist_protocol_4_1));
                intent.putExtra("web_url", ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.UserAgreement));
                LoginKfjsqActivity.this.startActivity(intent);
            }
            TutorDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
}
