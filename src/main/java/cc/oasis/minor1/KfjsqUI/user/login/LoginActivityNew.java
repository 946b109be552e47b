/*
 * Drives the sign-in screen, which offers email plus password, phone plus password, phone plus SMS
 * code after a captcha, and QQ or WeChat authorization. Each path reads its inputs on the UI
 * thread and runs the network call on BackgroundExecutor. The outcome is posted to a Handler that
 * runs on the main thread: loginHandler for form logins, loginResultHandler for third-party ones.
 * On success onLoginSuccess resets cached line and account data, and checkBindState then fetches
 * the bound-account list to either finish with RESULT_OK or open a binding screen whose result
 * returns through onActivityResult. Shared fields such as loginType, loginMode, isVerifyCodeMode
 * and isNewUser carry state between these steps, so they must be set before the background work
 * that reads them starts.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.ImageCode;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.main.CouponChecker;
import cc.oasis.minor1.KfjsqUI.main.TabHomeFragment;
import cc.oasis.minor1.KfjsqUI.main.VipFragment;
import cc.oasis.minor1.KfjsqUI.user.BindActivity;
import cc.oasis.minor1.KfjsqUI.user.BindEmailPhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.BindPhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.ForgetKfjsqPasswordActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.netTest.TestAty;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.ProtocolDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.TextClick;

import cn.tutordata.collection.TutorDataAPI;

import com.google.gson.JsonObject;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import codec.Base64Util;

/**
 * Activity that is also the single click listener for every tappable view wired in initView;
 * onClick routes each tap by view id.
 */
public class LoginActivityNew extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read by initData to pick the opening tab; its value is compared with
     * TAB_EMAIL_LOGIN and TAB_PHONE_LOGIN, and any other value leaves the email tab that initView
     * shows.
     */
    public static final String EXTRA_AIM_TAB = "param_aim_tab";
    public static final String TAB_EMAIL_LOGIN = "tab_email_login";
    public static final String TAB_PHONE_LOGIN = "tab_phone_login";

    /**
     * Progress indicator shown before each background request and cancelled by whichever Handler
     * receives the result; it is created in initView, and the login handlers check it for null
     * before cancelling.
     */
    private AppMessageKfjsq progressHelper;
    private boolean isBindRequired = false;
    /**
     * Set when the server answers a form login with status 119 or when a third-party bind
     * succeeds; it later decides whether requestReward runs once binding or the bind check
     * completes.
     */
    private boolean isNewUser = false;
    /**
     * Request code for the three binding screens opened from bindCheckHandler; a RESULT_OK for it
     * finishes this screen as a completed login.
     */
    private static final int REQUEST_BIND_ACCOUNT = 501;

    /**
     * Copy of the persisted "get_verify_code_num_of_time" counter. It is read when the code button
     * is pressed and written back plus one after the server accepts a code request, so the count
     * survives restarts.
     */
    private int verifyCodeCount;
    /**
     * Countdown on the verify-code button, rebuilt by resumeVerifyCountDown from a deadline kept
     * in preferences. While it runs, code requests are ignored, and a successful login in code
     * mode cancels it.
     */
    private ButtonCountDownTimer verifyCountDown;

    /**
     * Request code for PhonePrefixActivity; its result carries "nation_prefix", which is shown
     * with a leading "+".
     */
    private static final int REQUEST_PHONE_PREFIX = 601;

    private EditText emailEdit;
    private String email;
    private EditText passwordEdit;
    private String password;

    private TextView phonePrefixView;
    private EditText phoneEdit;
    private String phone;
    private EditText phonePasswordEdit;
    private String phonePassword;
    private EditText verifyCodeEdit;

    private View emailLoginLayout;
    private View phoneLoginLayout;
    private Button getVerifyButton;
    private Button loginButton;

    private View emailFlag;
    private View phoneFlag;

    /**
     * Dialing prefix without the "+". checkPhoneAndShowCaptcha and loginWithPhone set it from the
     * prefix view, and it is later read off the UI thread to build the "prefix-phone" account
     * string.
     */
    private String phonePrefix;

    /**
     * Login kind sent to the server and stored in UserSession: 4 for email, 3 for phone plus
     * password, 10 for phone plus code, or the value getShareMediaType returns for a third-party
     * platform. It is assigned before the background request starts because the Runnable reads the
     * field itself, not a copy.
     */
    private int loginType;

    /**
     * Optional "point" intent extra. When present, a toast asks the user to sign in, and
     * openPendingScheme hands it to SpeedinRouter after a successful login.
     */
    private String point;

    /**
     * Last image-code response stored by requestImageCode.
     */
    private ImageCode imageCode;
    //网易易盾
    private String captchaValidate;

    /**
     * Outer content container that the global-layout listener in initView scrolls to keep the form
     * above the soft keyboard; contentWrapTop supplies the height of the part that must stay
     * visible.
     */
    private ViewGroup contentWrap;
    private ViewGroup contentWrapTop;

    /**
     * Request code for an extra login step; RESULT_OK finishes this screen, and any other result
     * restores the verify countdown.
     */
    private static final int REQUEST_LOGIN_EXTRA = 701;
    private static final int REQUEST_FORGET_PASSWORD = 801;

    /**
     * Checkbox image for the privacy agreement. Its drawable mirrors protocolAgreed and is flipped
     * by onClick or set to checked by showProtocolDialog.
     */
    private ImageView protocolCheck;

    /**
     * Account id from the last third-party authorization: unionid for QQ and WeChat, uid
     * otherwise. It is sent with the login request and reused by bindThirdPartyAccount together
     * with thirdPartyNickName.
     */
    private String thirdPartyAccount;

    private String thirdPartyNickName;

    /**
     * Opens this screen on the given tab; pass TAB_EMAIL_LOGIN or TAB_PHONE_LOGIN, because
     * initData ignores any other value.
     */
    public static void launch(@NonNull Context context, @NonNull String aimTab) {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra(EXTRA_AIM_TAB, aimTab);
        context.startActivity(intent);
    }

    /**
     * Validates in order: email present, email format via PrefsUtil.isValidEmail, then password
     * present. The first failure shows its toast, focuses the matching field and returns false, so
     * only one message appears per attempt. loginWithEmail passes the strings in already trimmed.
     */
    private boolean checkEmailInput(EditText editEmail, EditText editPassword, String getEmail, String getPassword) {
        if (TextUtils.isEmpty(getEmail)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_mail_note));
            editEmail.requestFocus();
            return false;
        }
        if (!PrefsUtil.isValidEmail(getEmail)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_regist_input_valid_email));
            editEmail.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(getPassword)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_pwd_note));
            editPassword.requestFocus();
            return false;
        }
        return true;
    }


    //等待登录完成
    private final Handler loginHandler = new Handler(new Handler.Callback() {
        // Runs on the main thread with the result that requestLogin posts for email and phone
        // logins. The button is re-enabled and the progress closed for every outcome. Status 1 and
        // 119 both count as success; 119 also records the account as new under the key userId +
        // "is_new_user" and sets isNewUser. Any other status, including the local 256 for no
        // response, only toasts msg.obj, which requestLogin always fills with a string.
        @Override
        public boolean handleMessage(Message msg) {
            loginButton.setClickable(true);
            LogUtil2.log(className, "msg what === " + msg.what);
            if (progressHelper != null)
                progressHelper.cancelProgress();

            // "is_first_login" is cleared for every result, failures included, before the status
            // is examined.
            PrefsUtil.putBoolean(getApplicationContext(), "is_first_login", false);
            switch (msg.what) {
                case 119:
                case 1: {
                    // Both countdown timers are static fields of other fragments; calling onFinish
                    // before cancel runs their end-of-timer handling at once instead of waiting
                    // for the timer to run out.
                    if (TabHomeFragment.discountCountDown != null) {
                        TabHomeFragment.discountCountDown.onFinish();
                        TabHomeFragment.discountCountDown.cancel();
                    }
                    if (VipFragment.cancelCountDownTimer != null) {
                        VipFragment.cancelCountDownTimer.onFinish();
                        VipFragment.cancelCountDownTimer.cancel();
                    }
                    // In code mode, a successful login clears the stored deadline and stops the
                    // button timer, so reopening the screen does not restore an old countdown.
                    if (isVerifyCodeMode && verifyCountDown != null && verifyCountDown.isRunning()) {
                        PrefsUtil.putLong(getApplicationContext(), "verify_code_count_down_time_p", 0);
                        verifyCountDown.cancel();
                    }
                    if (msg.what == 119) {
                        long userId = UserSession.getInstance().getUserId(getApplicationContext());
                        PrefsUtil.putBoolean(getApplicationContext(), userId + "is_new_user", true);
                        isNewUser = true;
                    }

                    // The session is updated before onLoginSuccess and checkBindState so that the
                    // follow-up requests and the bind decision see login method 2 and state 2.
                    UserSession.getInstance().setLoginType(getApplicationContext(), loginType);
                    UserSession.getInstance().setLoginMethod(getApplicationContext(), 2);
                    UserSession.getInstance().setLoginState(getApplicationContext(), 2);
                    saveLoginAccount();
                    new CouponChecker().checkNewCoupons(getApplicationContext(), "登录成功");
                    //做一些登录成功后的扫尾工作
                    onLoginSuccess(getApplicationContext());
                    //检查用户是否需要补充绑定
                    checkBindState();
                    break;
                }
                default: {
                    String de = (String) msg.obj;
                    ToastUtil.showBriefToastText(getApplicationContext(), de);
                    break;
                }
            }
            return true;

        }
    });

    //等待第三方登录完成
    private final Handler loginResultHandler = new Handler(new Handler.Callback() {
        // Result of a QQ or WeChat login request, posted by requestLogin from the authListener
        // path. Status -1 starts account binding: if the stored login state is 1 it binds
        // directly, otherwise it first performs a guest login and binds only when that returns 1
        // or 119. Status 1 or 119 completes the login with method 3. Status 256 shows the
        // bad-network toast, and any other status opens an error dialog with msg.obj.
        @Override
        public boolean handleMessage(Message msg) {
            loginButton.setClickable(true);
            LogUtil2.log(className, "msg what === " + msg.what);
            if (progressHelper != null)
                progressHelper.cancelProgress();
            switch (msg.what) {
                case -1:
                    if (1 == UserSession.getInstance().getLoginState(getApplicationContext())) {
                        bindThirdPartyAccount();
                    } else {
                        LoginManager.getInstance().guestLogin(getApplicationContext(), true, new LoginManager.LoginCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                LogUtil2.log(className, "用户登录返回数据 " + code + "  " + message);
                                if (code == 119 || code == 1) {
                                    //登录成功
                                    bindThirdPartyAccount();
                                } else {
                                    ToastUtil.showBriefToastText(getApplicationContext(), message);
                                }
                            }
                        });
                    }
                    break;
                case 119:
                case 1:
                    if (TabHomeFragment.discountCountDown != null) {
                        TabHomeFragment.discountCountDown.onFinish();
                        TabHomeFragment.discountCountDown.cancel();
                    }
                    if (VipFragment.cancelCountDownTimer != null) {
                        VipFragment.cancelCountDownTimer.onFinish();
                        VipFragment.cancelCountDownTimer.cancel();
                    }
                    // This success branch neither sets the login state nor saves account fields.
                    // Status 119 does not mark the user as new here; isNewUser is set only after a
                    // third-party bind.
                    PrefsUtil.putBoolean(getApplicationContext(), "is_first_login", false);
                    UserSession.getInstance().setLoginType(getApplicationContext(), loginType);
                    UserSession.getInstance().setLoginMethod(getApplicationContext(), 3);
                    new CouponChecker().checkNewCoupons(getApplicationContext(), "登录成功");
                    //做一些登录成功后的扫尾工作
                    onLoginSuccess(getApplicationContext());
                    //检查用户是否需要补充绑定
                    checkBindState();
                    break;
                case 256:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;

                default:
                    if (progressHelper != null)
                        progressHelper.cancelProgress();
                    PrefsUtil.showErrorDialog(LoginActivityNew.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });


    //查询账号绑定列表 判断是否需要补充绑定
    private void checkBindState() {
        // Shows progress and queries the bound-account list off the main thread, then posts to
        // bindCheckHandler. what is 1 when the list holds an entry of account type 3 with a
        // non-empty account, and 0 otherwise. A missing response, a status other than 1 or an
        // empty list all give 0. A non-empty list is saved to UserSession before the check. The
        // try around showProgress lets the query run even if the dialog cannot be shown.
        try {
            progressHelper.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                // The client IP is refreshed first, on the same background thread, so that call
                // finishes before the bound list is requested.
                api.refreshClientIp(getApplicationContext(), null);
                ServerData<BindList> data = api.getBoundList(getApplicationContext());
                Message message = bindCheckHandler.obtainMessage();
                message.what = 0;
                if (data != null &&
                        data.getStatus() == 1
                        && data.getFields() != null
                        && data.getFields().getBound() != null
                        && data.getFields().getBound().size() > 0) {
                    List<Bound> bounds = data.getFields().getBound();
                    if (bounds != null && bounds.size() > 0) {
                        UserSession.getInstance().setAccountList(getApplicationContext(), bounds);
                        for (Bound bound : bounds) {
                            // The first qualifying entry is enough; the loop stops there and later
                            // entries are not examined.
                            if (bound.getAccountType() == 3 && !TextUtils.isEmpty(bound.getAccount())) {
                                message.what = 1;
                                break;
                            }
                        }
                    }
                }
                bindCheckHandler.sendMessage(message);
            }
        });
    }

    //补充绑定 callback
    private final Handler bindCheckHandler = new Handler(new Handler.Callback() {
        // Decides how a login ends once the bound list is known. With what 1 it grants reward 1059
        // to new users, opens any pending scheme and finishes with RESULT_OK. Otherwise it reads
        // the stored "login_method" (default 2) and this screen's loginType to choose a binding
        // screen. When none applies, it grants reward 1063 to new users and finishes. A binding
        // screen's RESULT_OK is handled under REQUEST_BIND_ACCOUNT in onActivityResult.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (progressHelper != null) {
                progressHelper.cancelProgress();
            }
            if (msg.what == 1) {
                if (isNewUser) {
                    requestReward(1059, getApplicationContext());
                }
                //登录成功了
                openPendingScheme();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                long userId = UserSession.getInstance().getUserId(getApplicationContext());
                // This local shadows the loginType field: the local holds the stored preference,
                // while LoginActivityNew.this.loginType is the kind used on this screen. Example:
                // stored 4, field 5, userId above Constants.DEBUG_FLAG_ID and an empty email
                // together open BindEmailPhoneActivity.
                int loginType = PrefsUtil.getInt(getApplicationContext(), "login_method", 2);
                String email = UserSession.getInstance().getEmailAccount(getApplicationContext());
                LogUtil2.log(className, "login 类型 loginMethod = " + loginType);
                if (loginType == 4
                        && userId > Constants.DEBUG_FLAG_ID
                        && (LoginActivityNew.this.loginType == 2 || LoginActivityNew.this.loginType == 5)
                        && (TextUtils.isEmpty(email) || PrefsUtil.isPlaceholderEmail(email))
                ) {
                    //提示邮箱绑定
                    Intent intent = new Intent(LoginActivityNew.this, BindEmailPhoneActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, REQUEST_BIND_ACCOUNT);
                } else if (loginType == 3 && userId > Constants.DEBUG_FLAG_ID) {
                    //提示绑定的
                    Intent intent = new Intent(LoginActivityNew.this, BindPhoneActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, REQUEST_BIND_ACCOUNT);
                } else if (loginType == 2 && LoginActivityNew.this.loginType == 4 && !UserSession.getInstance().hasBoundAccount(getApplicationContext())) {
                    Intent intent = new Intent(LoginActivityNew.this, BindActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, REQUEST_BIND_ACCOUNT);
                } else {
                    if (isNewUser) {
                        requestReward(1063, getApplicationContext());
                    }
                    //登录成功了
                    openPendingScheme();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
            return false;
        }
    });

    //第三方绑定
    private final Handler thirdPartyBindHandler = new Handler(new Handler.Callback() {
        // Result of bindThirdPartyAccount. On success the account is treated as a new
        // registration: isBindRequired and isNewUser are set, and the session records loginType
        // with method 3. checkBindState then continues the normal finish path, and the
        // registration is reported to AnalyticsTracker and as the sign_up event. A failure (what
        // 4098) shows msg.obj in an error dialog.
        @Override
        public boolean handleMessage(Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case 1: {
                    isBindRequired = true;
                    isNewUser = true;
                    UserSession.getInstance().setLoginType(getApplicationContext(), loginType);
                    UserSession.getInstance().setLoginMethod(getApplicationContext(), 3);
                    //检查用户是否需要补充绑定
                    checkBindState();
                    AnalyticsTracker.trackRegistration(getApplicationContext(), loginType);
                    logSignUpEvent();
                    break;
                }
                default:
                    PrefsUtil.showErrorDialog(getApplicationContext(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Routes every click by view id. QQ, WeChat and the submit button require protocolAgreed and
     * otherwise show showProtocolDialog instead. The register entries start RegisterActivity and
     * close this screen. The forget-password and prefix entries start for a result that
     * onActivityResult handles.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_cancel_login_x) {
            finish();
        } else if (view.getId() == R.id.id_ll_select_login_email) {
            switchToEmailLogin();
        } else if (view.getId() == R.id.id_ll_select_login_phone) {
            switchToPhoneLogin();
        } else if (view.getId() == R.id.id_phone_verify_login) {
            switchToVerifyCodeLogin();
        } else if (view.getId() == R.id.id_phone_pwd_login) {
            switchToPhonePasswordLogin();
        } else if (view.getId() == R.id.id_qq_login) {
            if (protocolAgreed) {
                loginWithThirdParty(SHARE_MEDIA.QQ);
            } else {
                showProtocolDialog();
            }
        } else if (view.getId() == R.id.id_wechat_login) {
            if (protocolAgreed) {
                loginWithThirdParty(SHARE_MEDIA.WEIXIN);
            } else {
                showProtocolDialog();
            }
        } else if (view.getId() == R.id.register_1
                || view.getId() == R.id.register_2
                || view.getId() == R.id.register_3
        ) {
            startActivity(new Intent(LoginActivityNew.this, RegisterActivity.class));
            finish();
        } else if (view.getId() == R.id.forget_pwd_enter_1 ||
                view.getId() == R.id.forget_pwd_enter_2) {
            startActivityIfNeeded(new Intent(LoginActivityNew.this, ForgetKfjsqPasswordActivity.class), REQUEST_FORGET_PASSWORD);
        } else if (view.getId() == R.id.id_phone_prefix || view.getId() == R.id.id_go_to_phone_prefix) {
            startActivityIfNeeded(new Intent(LoginActivityNew.this, PhonePrefixActivity.class), REQUEST_PHONE_PREFIX);
        } else if (view.getId() == R.id.id_protocol_check) {
            if (protocolAgreed) {
                protocolAgreed = false;
                //没有同意协议
                protocolCheck.setImageResource(R.drawable.unregister_page_check);
            } else {
                protocolAgreed = true;
                //同意了协议
                protocolCheck.setImageResource(R.drawable.unregister_page_checked);
            }
        } else if (view.getId() == R.id.id_get_verify_button) {
            // The button is disabled before any check. It is re-enabled by
            // checkPhoneAndShowCaptcha on empty input, by the captcha listener on an error or a
            // non-success close, or by verifyCodeHandler when the request fails. If the countdown
            // is running, the click returns here without reaching those paths.
            getVerifyButton.setClickable(false);
            LogUtil2.log(className, "获验证码按钮被点击");
            if (verifyCountDown != null && verifyCountDown.isRunning()) {
                return;
            }
            checkPhoneAndShowCaptcha();
        } else if (view.getId() == R.id.id_btn_login_submit) {
            // The keyboard is hidden first so the layout listener scrolls the form back before any
            // dialog or progress appears.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (protocolAgreed) {
                String info = null;
                // When KfjsqApplication.vpnConnected or KfjsqApplication.netSafe is set, the user
                // must confirm a dialog first. Confirming stops the VPN service through V2rayUtils
                // only when vpnConnected is set, then starts the same login as the no-dialog path;
                // cancelling does nothing.
                if (KfjsqApplication.vpnConnected) {
                    info = getString(R.string.account_logout_prompt_1);
                } else if (KfjsqApplication.netSafe) {
                    info = getString(R.string.account_logout_prompt_2);
                }
                if (!TextUtils.isEmpty(info)) {
                    new KfjsqCommonDlg(this)
                            .setTitleText(info, true)
                            .setConfirmText(getString(R.string.confirm_2))
                            .setCancelText(getString(R.string.cancel_2))
                            .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String edit) {
                                    if (KfjsqApplication.vpnConnected) {
                                        V2rayUtils.INSTANCE.stopVService();
                                    }
                                    //登录流程
                                    startLogin();
                                }
                            }).show();
                } else {
                    //登录流程
                    startLogin();
                }
            } else {
                showProtocolDialog();
            }
        }
    }

    /**
     * Dispatches on loginMode. Phone mode covers both password and code sign-in, and
     * loginWithPhone tells them apart by isVerifyCodeMode.
     */
    private void startLogin() {
        if (loginMode == LOGIN_MODE_EMAIL_PASSWORD) {
            //邮箱+密码登录
            loginWithEmail();
        } else if (loginMode == LOGIN_MODE_PHONE_PASSWORD) {
            //手机号+密码 手机号+验证码登录
            loginWithPhone();
        }
    }

    //邮箱+密码登录
    private void loginWithEmail() {
        // The fields are read and trimmed into the email and password members before validation,
        // because the background Runnable and later saveLoginAccount read those members.
        password = passwordEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        boolean checkResult = checkEmailInput(emailEdit, passwordEdit, email, password);
        if (!checkResult) {
            return;
        }
        // The button stays disabled until loginHandler runs. loginType is set to 4 before the
        // Runnable starts so the handler stores the right kind.
        loginButton.setClickable(false);
        loginType = 4;
        progressHelper.showProgress(this);
        LogUtil2.log(className, "======================= Email+密码 正在登录 ================================");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                params.put("account", email);
                params.put("password", password);
                params.put("loginType", 4);
                // The plain password is passed separately so that AppDataHelper.saveLoginInfo can
                // store it with the login info on success.
                requestLogin(password, params, loginHandler);
            }
        });
    }

    //获取验证码
    private void checkPhoneAndShowCaptcha() {
        // Reads the prefix and phone into fields shared with the captcha listener. An empty prefix
        // or phone re-enables the button and shows a toast. Otherwise the "+" is removed (for
        // example "+86" becomes "86"), the stored request count is loaded and the captcha is
        // shown. The code itself is requested only after the captcha closes successfully.
        phonePrefix = phonePrefixView.getText().toString();
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phonePrefix)) {
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
        } else if (TextUtils.isEmpty(phone)) {
            getVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
        } else {
            phonePrefix = phonePrefix.replace("+", "");
            verifyCodeCount = PrefsUtil.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);
            showCaptcha();
        }
    }

    //请求验证码
    public void sendVerifyCode(String prefix, String phone) {
        // Requests an SMS code for the "PHONE_LOGIN" purpose off the main thread, using the
        // captcha token from showCaptcha. Status 1 stores verifyCodeCount + 1 and posts what 1.
        // Any other status posts what 0 with the server message, or the bad-server text when that
        // message is empty. No response posts the bad-network text. verifyCodeHandler then either
        // starts the countdown or re-enables the button.
        progressHelper.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> data = api.sendVerifyCode(getApplicationContext(), prefix, phone, captchaValidate, "PHONE_LOGIN");
                Message message = verifyCodeHandler.obtainMessage();
                if (data != null) {
                    if (data.getStatus() == 1) {
                        PrefsUtil.putInt(getApplicationContext(), "get_verify_code_num_of_time", verifyCodeCount + 1);
                        message.what = 1;
                    } else {
                        if (TextUtils.isEmpty(data.getMsg())) {
                            message.obj = getString(R.string.common_bad_server);
                        } else {
                            message.obj = data.getMsg();
                        }
                    }
                } else {
                    message.obj = getString(R.string.common_bad_net);
                }
                verifyCodeHandler.sendMessage(message);
            }
        });
    }


    //手机号+验证码 或 手机号+密码方式登录
    private void loginWithPhone() {
        // Validates the prefix, then the phone, strips "+" from the prefix and sends either a code
        // login (type 10) or a password login (type 3). The account is always built as prefix +
        // "-" + phone, so "+44" and "7700" become "44-7700". A code login sends an extra JSON
        // object with prefix and verifyCode and passes an empty password to requestLogin. A
        // password login keeps the password in phonePassword for saveLoginAccount.
        String iphonePrefix = phonePrefixView.getText().toString();
        final String iphone = phoneEdit.getText().toString().trim();
        phonePrefix = iphonePrefix;
        phone = iphone;
        if (TextUtils.isEmpty(phonePrefix)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
        } else if (TextUtils.isEmpty(iphone)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
        } else {
            iphonePrefix = iphonePrefix.replace("+", "");
            phonePrefix = iphonePrefix;
            if (isVerifyCodeMode) {
                String verifyCode = verifyCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_verify_note);
                    return;
                }
                // loginType is a field that the Runnable below reads, so it must be set before
                // execute is called.
                loginType = 10;
                progressHelper.showProgress(this);
                LogUtil2.log(className, "======================= 手机号+验证码 正在登录 ================================");
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                        params.put("account", phonePrefix + "-" + phone);
                        params.put("loginType", loginType);
                        JsonObject extra = new JsonObject();
                        extra.addProperty("prefix", phonePrefix);
                        extra.addProperty("verifyCode", verifyCode);
                        params.put("extra", extra);
                        requestLogin("", params, loginHandler);
                    }
                });
            } else {
                String pwd = phonePasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.login_input_pwd_note);
                    return;
                }
                phonePassword = pwd;
                loginType = 3;
                progressHelper.showProgress(this);
                LogUtil2.log(className, "======================= 手机号+密码 正在登录 ================================");
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                        params.put("account", phonePrefix + "-" + phone);
                        params.put("password", phonePassword);
                        params.put("loginType", 3);
                        requestLogin(phonePassword, params, loginHandler);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when no "point" extra was supplied; it is called just before each successful
     * finish.
     */
    private void openPendingScheme() {
        if (!TextUtils.isEmpty(point)) {
            SpeedinRouter.openScheme(this, point);
        }
    }

    /**
     * Waits two seconds on a background thread, then fetches new-user coupons. A status-1 response
     * with a non-empty list replaces KfjsqApplication.coupons with a copy and broadcasts
     * "cc.oasis.minor1.new.user" with the new-user dialog type. The location value is used only in
     * the log line. If the wait is interrupted, the exception is printed and the fetch still
     * happens.
     */
    private void requestReward(int location, Context context) {
        //登录成功 请求奖励数据
        LogUtil2.log(className, " 请求奖励数据 location=" + location);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        this.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ServerData couponListResp = new ServerApi().getNewUserCoupons(context);
                if (couponListResp != null
                        && couponListResp.getStatus() == 1
                        && couponListResp.getFields() != null
                        && ((CouponList) couponListResp.getFields()).getCoupons() != null
                        && ((CouponList) couponListResp.getFields()).getCoupons().size() > 0) {
                    KfjsqApplication.coupons = new ArrayList<>(((CouponList) couponListResp.getFields()).getCoupons());
                    Intent intent = new Intent("cc.oasis.minor1.new.user");
                    intent.putExtra("param_coupon_type", KfjsqRewardDialog.DialogType.TYPE_NEW_USER);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    //保存登录的账号和密码
    private void saveLoginAccount() {
        // Persists the fields used by the successful login so that the switch methods and initView
        // can prefill them next time. Phone mode always stores the number and the prefix (without
        // "+"), but stores the password only for a password login, so a code login leaves any
        // earlier saved phone password in place.
        if (loginMode == LOGIN_MODE_EMAIL_PASSWORD) {
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", email);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", password);
        } else if (loginMode == LOGIN_MODE_PHONE_PASSWORD) {
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phone);
            PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
            if (!isVerifyCodeMode) {
                PrefsUtil.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", phonePassword);
            }
        }
    }

    //切换到邮箱+密码方式登录
    private void switchToEmailLogin() {
        // Acts only when phone mode is active, so repeated taps on the email tab do nothing. It
        // leaves code mode and prefills the saved email and password, using empty strings when
        // none are stored. It then swaps the visible layout and tab marker and shows only the
        // first register entry.
        if (loginMode == LOGIN_MODE_PHONE_PASSWORD) {
            loginMode = LOGIN_MODE_EMAIL_PASSWORD;
            isVerifyCodeMode = false;
            //用户点击了邮箱+密码登录入口
            String loginMail = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
            String loginPassword = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", "");
            LogUtil2.log(className, loginMail);
            passwordEdit.setText(loginPassword);
            emailEdit.setText(loginMail);
            phoneLoginLayout.setVisibility(View.GONE);
            emailLoginLayout.setVisibility(View.VISIBLE);
            emailFlag.setVisibility(View.VISIBLE);
            phoneFlag.setVisibility(View.INVISIBLE);

            findViewById(R.id.login_register_enter_1).setVisibility(View.VISIBLE);
            findViewById(R.id.login_register_enter_2).setVisibility(View.GONE);
            findViewById(R.id.login_register_enter_3).setVisibility(View.GONE);
        }
    }

    //btn 用户主动切换到手机号方式登录
    private void switchToPhoneLogin() {
        // Acts only from email mode and always lands in phone plus password, showing the password
        // field and hiding the code row. The saved prefix, number and password are filled in only
        // when non-empty; otherwise whatever the fields already hold is kept.
        if (loginMode == LOGIN_MODE_EMAIL_PASSWORD) {
            loginMode = LOGIN_MODE_PHONE_PASSWORD;
            isVerifyCodeMode = false;
            phoneLoginLayout.setVisibility(View.VISIBLE);
            phonePasswordEdit.setVisibility(View.VISIBLE);
            emailLoginLayout.setVisibility(View.GONE);
            phoneFlag.setVisibility(View.VISIBLE);
            emailFlag.setVisibility(View.INVISIBLE);
            findViewById(R.id.id_get_verify_code_layout).setVisibility(View.GONE);

            findViewById(R.id.login_register_enter_1).setVisibility(View.GONE);
            findViewById(R.id.login_register_enter_2).setVisibility(View.VISIBLE);
            findViewById(R.id.login_register_enter_3).setVisibility(View.GONE);

            String iphonePrefix = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", "");
            String iphone = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", "");
            String pwd = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", "");
            if (!TextUtils.isEmpty(iphonePrefix)) {
                phonePrefixView.setText("+" + iphonePrefix);
            }
            if (!TextUtils.isEmpty(iphone)) {
                phoneEdit.setText(iphone);
            }
            if (!TextUtils.isEmpty(pwd)) {
                phonePasswordEdit.setText(pwd);
            }
        }
    }

    //btn 用户主动切换到手机号+密码方式登录
    private void switchToPhonePasswordLogin() {
        // Ignored unless phone mode is active; it shows the password field, hides the code row and
        // shows the second register entry.
        if (loginMode == LOGIN_MODE_PHONE_PASSWORD) {
            isVerifyCodeMode = false;
            phonePasswordEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.id_get_verify_code_layout).setVisibility(View.GONE);

            findViewById(R.id.login_register_enter_1).setVisibility(View.GONE);
            findViewById(R.id.login_register_enter_2).setVisibility(View.VISIBLE);
            findViewById(R.id.login_register_enter_3).setVisibility(View.GONE);
        }
    }

    //btn 用户主动点击验证码登录
    private void switchToVerifyCodeLogin() {
        // Ignored unless phone mode is active. It sets isVerifyCodeMode so that loginWithPhone and
        // saveLoginAccount take the code branch, then refills the saved phone number, hides the
        // password field and shows the code row with the third register entry.
        if (loginMode == LOGIN_MODE_PHONE_PASSWORD) {
            isVerifyCodeMode = true;
            String iphone = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", "");
            if (!TextUtils.isEmpty(iphone)) {
                phoneEdit.setText(iphone);
            }
            phonePasswordEdit.setVisibility(View.GONE);
            findViewById(R.id.id_get_verify_code_layout).setVisibility(View.VISIBLE);

            findViewById(R.id.login_register_enter_1).setVisibility(View.GONE);
            findViewById(R.id.login_register_enter_2).setVisibility(View.GONE);
            findViewById(R.id.login_register_enter_3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The enter animation is applied before super.onCreate, and finish applies the matching exit.
     * initView must run before initData, because initData writes to views that initView looks up
     * and relies on the email mode that initView sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        AnalyticsTracker.trackViewScreen("登录页面", LoginActivityNew.class.getName(), "");
        initView();
        initData();
    }

    @Override
    public void onContentChanged() {
        // Makes the status bar translucent once the content view is set, which is why initView
        // pushes the close button down by the status bar height.
        StatusBarUtilKfjsq.setTranslucentForImageView(this, 0, null);
    }

    /**
     * Looks up the views, registers this activity as the click listener and prefills the saved
     * phone fields. It hides QQ or WeChat login when that app is not installed, installs the
     * keyboard-avoiding scroll and builds the protocol text. It finally switches to email mode and
     * restores any verify countdown still pending. Example for the close button: 11 dp at density
     * 3 is 33 px, so with a 72 px status bar the top margin is 105 px.
     */
    private void initView() {
        progressHelper = new AppMessageKfjsq();
        ImageView cancel = findViewById(R.id.id_cancel_login_x);
        cancel.setOnClickListener(this);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(getApplication());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
        lp.setMargins(DeviceInfo.dp2px(this, 15), DeviceInfo.dp2px(this, 11) + statusBarHeight, 0, 0);
        //邮箱+密码登录
        contentWrap = findViewById(R.id.id_content_wrap);
        contentWrapTop = findViewById(R.id.id_content_wrap_top);
        emailFlag = findViewById(R.id.id_iv_flag_email);
        phoneFlag = findViewById(R.id.id_iv_flag_phone);

        findViewById(R.id.id_ll_select_login_email).setOnClickListener(this);
        findViewById(R.id.id_ll_select_login_phone).setOnClickListener(this);

        emailLoginLayout = findViewById(R.id.id_email_login_layout);

        emailEdit = findViewById(R.id.id_et_login_email);

        passwordEdit = findViewById(R.id.id_et_login_pwd);
        PrefsUtil.setPasswordHidden(passwordEdit);
        //手机号登录部分
        phoneLoginLayout = findViewById(R.id.id_phone_login_layout);
        View phonePrefixGo = findViewById(R.id.id_go_to_phone_prefix);
        phonePrefixGo.setOnClickListener(this);

        phonePrefixView = findViewById(R.id.id_phone_prefix);
        phonePrefixView.setOnClickListener(this);

        phoneEdit = findViewById(R.id.id_et_login_phone);

        phonePasswordEdit = findViewById(R.id.id_et_login_phone_pwd);
        PrefsUtil.setPasswordHidden(phonePasswordEdit);


        verifyCodeEdit = findViewById(R.id.id_et_login_verify_code);

        getVerifyButton = findViewById(R.id.id_get_verify_button);
        getVerifyButton.setOnClickListener(this);


        String iphone = PrefsUtil.getString(this, "KEY_USER_LOGIN_PHONE", "");
        String iphonePre = PrefsUtil.getString(this, "KEY_USER_LOGIN_PHONE_PRE", "");
        if (!TextUtils.isEmpty(iphonePre)) {
            phonePrefixView.setText("+" + iphonePre);
        }
        if (!TextUtils.isEmpty(iphone)) {
            phoneEdit.setText(iphone);
        }


        loginButton = findViewById(R.id.id_btn_login_submit);
        loginButton.setOnClickListener(this);
        //绑定这个事件
        findViewById(R.id.register_1).setOnClickListener(this);
        findViewById(R.id.register_2).setOnClickListener(this);
        findViewById(R.id.register_3).setOnClickListener(this);
        findViewById(R.id.forget_pwd_enter_1).setOnClickListener(this);
        findViewById(R.id.forget_pwd_enter_2).setOnClickListener(this);


        findViewById(R.id.id_phone_verify_login).setOnClickListener(this);
        findViewById(R.id.id_phone_pwd_login).setOnClickListener(this);
        ImageView qqLoginView = findViewById(R.id.id_qq_login);
        ImageView wechatLoginView = findViewById(R.id.id_wechat_login);
        //增加QQ/微信客户端的判断
        boolean isInstallQQ = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.QQ);
        LogUtil2.log(className, "------isInstallQQ------->" + isInstallQQ);
        if (!isInstallQQ) {
            qqLoginView.setVisibility(View.GONE);
        }

        boolean isInstallWX = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.WEIXIN);
        LogUtil2.log(className, "------isInstallWX------->" + isInstallWX);
        if (!isInstallWX) {
            wechatLoginView.setVisibility(View.GONE);
        }

        qqLoginView.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        // Runs on every layout pass, including when the keyboard opens or closes. Example: a root
        // height of 2000 and a contentWrapTop height of 1400 give shouldMoveY 600; a keyboard
        // covering 800 px gives rootInvisibleHeight 800, and the content scrolls up 200 px. With
        // the keyboard closed and only 72 px covered, 72 is below 600 and the scroll resets to 0.
        contentWrap.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentWrap.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentWrap.getRootView().getHeight();
                        // r.bottom是可视区域的高度  rootInvisibleHeight是被遮挡的高度
                        int visibleHeight = r.bottom - r.top;
                        int contentHeightTop = contentWrapTop.getHeight();
                        int shouldMoveY = screenHeight - contentHeightTop;
                        int rootInvisibleHeight = screenHeight - visibleHeight;
                        if (shouldMoveY < rootInvisibleHeight) {
                            contentWrap.scrollTo(0, rootInvisibleHeight - shouldMoveY);
                        } else {
                            contentWrap.scrollTo(0, 0);
                        }
                    }
                });
        protocolCheck = findViewById(R.id.id_protocol_check);
        protocolCheck.setOnClickListener(this);
        protocolCheck.setImageResource(R.drawable.unregister_page_check);
        protocolCheck.setVisibility(View.VISIBLE);
        TextView privateProtocolText = findViewById(R.id.id_private_protocol_text);

        String source = getString(R.string.user_regist_protocol_2);
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        // The highlight ranges are fixed character offsets into the protocol string: one pair of
        // ranges by default and another when the text contains "Please". The branch for "請" keeps
        // the defaults. Each range gets a colour span and a TextClick span with code 123 or 456,
        // and LinkMovementMethod makes those spans receive taps. The offsets must lie within the
        // localized string, or setSpan throws.
        int firstStart = 10;  //第一个高亮的起点
        int firstEnd = 16;
        int secondStart = 17;
        int secondEnd = 23;
        if (source.contains("Please")) {
            firstStart = 29;  //第一个高亮的起点
            firstEnd = 43;
            secondStart = 48;
            secondEnd = 65;
        } else if (source.contains("請")) {
        }
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99)), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99)), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        ssb.setSpan(new TextClick(this, 123), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   //设置点击事件
        ssb.setSpan(new TextClick(this, 456), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privateProtocolText.setText(ssb);

        // initView ends in email mode; because loginMode starts as phone, this call takes effect
        // on first creation.
        switchToEmailLogin();
        resumeVerifyCountDown();
    }


    //请求服务器登录
    private void requestLogin(String password, Map<String, Object> params, Handler handler) {
        // Makes a blocking login call, so it is used only inside BackgroundExecutor Runnables.
        // Status 1 or 119 saves the returned LoginInfo with the given password before the message
        // is posted. msg.what takes the server status and msg.obj a string: the server message,
        // or, when that is empty, the parameter-error text for -7 and the bad-server text
        // otherwise. No response posts 256 with the bad-network text.
        ServerData resp = new ServerApi().userLogin(getApplicationContext(), params);
        Message message = handler.obtainMessage();
        if (resp != null) {

            if (resp.getStatus() == 1 || resp.getStatus() == 119) {
                AppDataHelper.saveLoginInfo(getApplicationContext(), (LoginInfo) resp.getFields(), password);
            }

            message.what = resp.getStatus();
            LogUtil2.log(className, "登录接口返回的数据 loginResp.getStatus()=" + resp.getStatus() + "  loginResp.getMsg()=" + resp.getMsg());
            if (TextUtils.isEmpty(resp.getMsg())) {
                if (resp.getStatus() == -7) {
                    message.obj = (getResources().getString(R.string.user_login_param_err));
                } else {
                    message.obj = getResources().getString(R.string.common_bad_server);
                }
            } else {
                message.obj = resp.getMsg();
            }
        } else {
            //网络请求失败
            message.what = 256;
            message.obj = getResources().getString(R.string.common_bad_net);
        }
        handler.sendMessage(message);
    }

    /**
     * Applies the same confirmation gate as the submit button. With a VPN connection or
     * KfjsqApplication.netSafe set, a dialog must be confirmed, which stops the VPN service when
     * connected, before authorizePlatform runs; otherwise authorization starts at once.
     */
    private void loginWithThirdParty(SHARE_MEDIA share_media) {
        String info = null;
        if (KfjsqApplication.vpnConnected) {
            info = getString(R.string.account_logout_prompt_1);
        } else if (KfjsqApplication.netSafe) {
            info = getString(R.string.account_logout_prompt_2);
        }
        if (!TextUtils.isEmpty(info)) {
            new KfjsqCommonDlg(this)
                    .setTitleText(info, true)
                    .setConfirmText(getString(R.string.confirm_2))
                    .setCancelText(getString(R.string.cancel_2))
                    .setCancelClickListener(null)
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String edit) {
                            if (KfjsqApplication.vpnConnected) {
                                V2rayUtils.INSTANCE.stopVService();
                            }
                            authorizePlatform(share_media);
                        }
                    })
                    .show();
        } else {
            authorizePlatform(share_media);
        }
    }

    //第三方平台登录
    private void authorizePlatform(SHARE_MEDIA share_media) {
        // Passes only QQ, WeChat and Facebook to getPlatformInfo; any other platform is ignored.
        // Results come back through authListener, and onActivityResult forwards activity results
        // to UMShareAPI for this flow.
        if (share_media == SHARE_MEDIA.QQ
                || share_media == SHARE_MEDIA.WEIXIN
                || share_media == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, share_media, authListener);
        }
    }

    /**
     * Receives the third-party authorization lifecycle. onStart shows progress and each of the
     * other callbacks cancels it; only onComplete continues to the server login.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil2.log(className, "----------三方平台 " + platform + "开始授权----------");
            progressHelper.showProgress(LoginActivityNew.this);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Takes openid and unionid for QQ and WeChat, and uid for both values on other
            // platforms. Both values must be non-empty, or a login-failure toast ends the flow. On
            // success, the account, nickname, loginType and stored openid are set on the main
            // thread before the Runnable reads them. The server login result goes to
            // loginResultHandler with an empty password.
            String thirdPartyAccountId = "";
            LogUtil2.log(className, "----------三方平台 " + platform + "授权成功----------");
            LogUtil2.log(className, "认证返回：" + data.keySet());
            progressHelper.cancelProgress();
            String nickName = data.get("name");
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
                thirdPartyOpenId = data.get("openid");
                thirdPartyAccountId = data.get("unionid");
            } else {
                thirdPartyOpenId = data.get("uid");
                thirdPartyAccountId = data.get("uid");
            }
            LogUtil2.log(className, "openId" + thirdPartyOpenId + "nickName" + nickName);
            if (!TextUtils.isEmpty(thirdPartyAccountId) && !TextUtils.isEmpty(thirdPartyOpenId)) {
                PrefsUtil.putBoolean(getApplicationContext(), "is_first_login", false);
                LogUtil2.log(className, "三方平台" + platform + "获取到的 uid === " + thirdPartyAccountId + " nickName === " + nickName);
                thirdPartyAccount = thirdPartyAccountId;
                thirdPartyNickName = nickName;
                loginType = AppDataHelper.getShareMediaType(platform);
                PrefsUtil.putString(getApplicationContext(), "wx_or_qq_openid", thirdPartyOpenId);
                progressHelper.showProgress(LoginActivityNew.this);
                LogUtil2.log(className, "======================= Email+密码 正在登录 ================================");
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                        // 这里是第三方登录请求
                        params.put("openId", thirdPartyOpenId);
                        params.put("account", thirdPartyAccount);
                        params.put("loginType", loginType);

                        requestLogin("", params, loginResultHandler);
                    }
                });
            } else {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.user_login_fail);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Cancels the progress for every error but shows a message only for WeChat, when the
            // throwable's message contains "2008"; the toast is posted with runOnUiThread.
            progressHelper.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + platform + " 授权错误 code = " + action + " 错误 = " + t + "----------");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (platform == SHARE_MEDIA.WEIXIN && t != null && t.getMessage() != null && t.getMessage().contains("2008")) {
                        ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_auth_err_we_chat));
                    }
                }
            });
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancelled authorization only closes the progress; the screen stays as it was.
            progressHelper.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + platform + " code = " + action + " 用户授权取消----------");
        }
    };


    /**
     * Two modes exist: email plus password, and phone, where isVerifyCodeMode chooses between
     * password and SMS code. The starting value of phone mode is what lets initView's call to
     * switchToEmailLogin run the first time.
     */
    private final static int LOGIN_MODE_EMAIL_PASSWORD = 0;
    private final static int LOGIN_MODE_PHONE_PASSWORD = 1;
    private int loginMode = LOGIN_MODE_PHONE_PASSWORD;
    private boolean isVerifyCodeMode = false;

    //同意了隐私协议
    private boolean protocolAgreed = false;


    /**
     * Platform openid, or uid, from the last authorization; it is sent with the third-party login
     * and saved under "wx_or_qq_openid".
     */
    private String thirdPartyOpenId;

    /**
     * Reads the launch intent after initView. The saved email and password are refilled only when
     * both exist, and a pending "point" triggers a sign-in toast. EXTRA_AIM_TAB picks a tab;
     * without it, a non-empty "MessageInfo" extra switches to phone login.
     */
    private void initData() {
        String loginMail = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", "");
        String loginPassword = PrefsUtil.getString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", "");
        LogUtil2.log(className, loginMail);
        if (loginMode == LOGIN_MODE_EMAIL_PASSWORD && !TextUtils.isEmpty(loginMail) && !TextUtils.isEmpty(loginPassword)) {
            passwordEdit.setText(loginPassword);
            emailEdit.setText(loginMail);
        }
        point = getIntent().getStringExtra("point");
        if (!TextUtils.isEmpty(point)) {
            String message = getString(R.string.push_need_login);
            ToastUtil.showBriefToastText(getApplicationContext(), message);
        }


        String aimTab = getIntent().getStringExtra(EXTRA_AIM_TAB);
        String msg = getIntent().getStringExtra("MessageInfo");
        if (!TextUtils.isEmpty(aimTab)) {
            if (TAB_EMAIL_LOGIN.equals(aimTab)) {
                switchToEmailLogin();
            } else if (TAB_PHONE_LOGIN.equals(aimTab)) {
                switchToPhoneLogin();
            }
        } else if (!TextUtils.isEmpty(msg)) {
            switchToPhoneLogin();
        }
    }

    /**
     * Only the on-screen timer is cancelled. The deadline stays in preferences, so
     * resumeVerifyCountDown can restore the countdown on the next open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (verifyCountDown != null) {
            verifyCountDown.cancel();
        }
    }

    /**
     * Forwards every result to UMShareAPI first, catching and logging its exceptions so the local
     * request codes are still handled. Request 0 with RESULT_OK finishes with RESULT_OK. A
     * successful bind grants reward 900 to new users and completes the login, and a prefix result
     * updates the prefix view. An unsuccessful extra-login result, or any forget-password result,
     * restores a verify countdown that is not already running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.log(className, "resultcode:" + resultCode + "requestCode:" + requestCode);

        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtil2.log(className, "umeng onResult Err");
        }

        if (resultCode == RESULT_OK && requestCode == 0){
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == REQUEST_BIND_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (isNewUser) {
                    requestReward(900, getApplicationContext());
                }
                //登录成功了
                openPendingScheme();
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_PHONE_PREFIX) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String prefix = data.getStringExtra("nation_prefix");
                    phonePrefixView.setText("+" + prefix);
                }
            }

        } else if (requestCode == REQUEST_LOGIN_EXTRA) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                if (verifyCountDown == null || !verifyCountDown.isRunning()) {
                    resumeVerifyCountDown();
                }
            }
        } else if (requestCode == REQUEST_FORGET_PASSWORD) {
            if (verifyCountDown == null || !verifyCountDown.isRunning()) {
                resumeVerifyCountDown();
            }
        }
    }

    //弹出用户隐私协议
    private void showProtocolDialog() {
        // Shows the agreement dialog. Agreeing sets protocolAgreed and checks the box, while
        // closing leaves both unchanged, so the user must tap the action again either way.
        ProtocolDialog dialog = new ProtocolDialog(this);
        dialog.setCallback(new ProtocolDialog.Callback() {
            @Override
            public void isAgree(boolean isAgree) {
                //点击了同意隐私协议
                if (isAgree) {
                    protocolAgreed = true;
                    protocolCheck.setImageResource(R.drawable.unregister_page_checked);
                }
            }

            @Override
            public void close() {

            }
        });
        dialog.show();
    }

    //处理上次剩余的时间
    private void resumeVerifyCountDown() {
        // Rebuilds the button countdown from the stored deadline. Example: a code sent at time T
        // stores T + 60000, so reopening at T + 15000 gives 45000 ms left and a timer for that
        // span. A deadline of 0, an expired deadline, or one with 1000 ms or less left creates no
        // timer and leaves verifyCountDown as it was.
        long lastTime = PrefsUtil.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0);
        long remainTime = 0;
        if (lastTime != 0) {
            remainTime = lastTime - System.currentTimeMillis();
        }
        if (remainTime > 1000) {
            //有剩余 启动倒计时
            verifyCountDown = new ButtonCountDownTimer(getApplicationContext(), getVerifyButton, getString(R.string.common_retry), remainTime);
        }
    }

    /**
     * Maps loginType to the sign_up method reported through the inherited firebaseAnalytics: 4 is
     * email, 2 qq, 5 wechat, 7 facebook and 6 google. Any other value, such as 3 or 10, is
     * reported as "email".
     */
    private void logSignUpEvent() {

        String type;
        switch (loginType) {
            case 4:
                type = "email";
                break;
            case 2:
                type = "qq";
                break;
            case 5:
                type = "wechat";
                break;
            case 7:
                type = "facebook";
                break;

            case 6:
                type = "google";
                break;

            default:
                type = "email";
                break;
        }

        Bundle params = new Bundle();
        params.putString("method", type);
        firebaseAnalytics.logEvent("sign_up", params);
    }

    //弹出易盾验证码
    private void showCaptcha() {
        // Chooses the captcha language from the app locale: zh-TW or en-US when the locale equals
        // the Taiwan or English locale, and zh-CN for a missing, Chinese or any other locale.
        // onValidate stores the token that is later sent with the code request. onClose requests
        // the SMS code only after a successful verification; every other close, and any error,
        // re-enables the verify button.
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 231);

        //默认用中文
        CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;

        if (locale != null && !locale.equals(LanguageUtil.CHINESE_LOCALE)) {
            if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_ZH_TW;
            } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_EN_US;
            }
        }
        CaptchaConfiguration captchaConfig = new CaptchaConfiguration.Builder().captchaId("YOUR_CAPTCHA_ID")
                .languageType(langType) //设置语言
                .debug(false)
                .listener(new com.netease.nis.captcha.CaptchaListener() {
                    @Override
                    public void onValidate(String captchResult, String validate, String message) {
                        captchaValidate = validate;
                        LogUtil2.log(className, "result=" + captchResult + "  validate=" + validate + "   msg=" + message);
                    }

                    @Override
                    public void onError(int i, String message) {
                        getVerifyButton.setClickable(true);
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        LogUtil2.log(className, "closeType = " + closeType);
                        if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == closeType) {
                            sendVerifyCode(phonePrefix, phone);
                        } else {
                            getVerifyButton.setClickable(true);
                        }
                    }
                }).build(this);

        Captcha.getInstance().init(captchaConfig).validate();
    }

    /**
     * The exit animation is applied after super.finish and pairs with the bottom-in enter
     * animation from onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        //***请在调用finish()后加入当前的Activity，否则退场动画将没有效果***
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }

    //获取验证码结果
    private final Handler verifyCodeHandler = new Handler(new Handler.Callback() {
        // Handles the result of sendVerifyCode on the main thread. Success stores a deadline 60
        // seconds ahead and rebuilds the countdown from it through resumeVerifyCountDown; any
        // other what re-enables the button and toasts msg.obj.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case 1: {
                    PrefsUtil.putLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
                    resumeVerifyCountDown();
                    break;
                }
                default: {
                    getVerifyButton.setClickable(true);
                    String de = (String) msg.obj;
                    ToastUtil.showBriefToastText(getApplicationContext(), de);
                    break;
                }
            }
            return false;
        }
    });

    //获取图片验证码
    public void requestImageCode() {
        // Fetches an image code off the main thread, keeps the response in imageCode and decodes
        // its Base64 picture into a Bitmap. A decoded bitmap is posted as what 2 with the Bitmap.
        // An empty or undecodable picture, a status other than 1 or missing fields post -1 with
        // the bad-server text, and no response posts -1 with the bad-network text. All results go
        // to verifyCodeHandler.
        progressHelper.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<ImageCode> imageCodeResp = api.getImageCode(getApplicationContext());
                Message message = verifyCodeHandler.obtainMessage();
                if (imageCodeResp != null) {
                    if (imageCodeResp.getStatus() == 1 && imageCodeResp.getFields() != null) {
                        imageCode = imageCodeResp.getFields();

                        byte[] pics = Base64Util.decode(imageCode.getPicture());
                        if (pics != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(pics, 0, pics.length);
                            if (bitmap != null) {
                                message.what = 2;
                                message.obj = bitmap;
                            } else {
                                message.what = -1;
                                message.obj = getString(R.string.common_bad_server);
                            }
                        } else {
                            message.what = -1;
                            message.obj = getString(R.string.common_bad_server);
                        }
                    } else {
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                }
                verifyCodeHandler.sendMessage(message);
            }
        });
    }

    //做一些登录成功后的扫尾工作
    private void onLoginSuccess(Context context) {
        // Resets per-account caches and starts the refreshes for the new account. The line, group
        // and top-group lists and the cached preferences are cleared before loadInitialLines, so
        // the reload starts from empty lists. Authority, lines, subscription, messages, ad tag,
        // payment resources and share text are then refreshed and the push id is reported. The
        // user id is registered with the data-collection login and the push alias before the
        // success toast and the analytics profile.
        LogUtil2.log(className, "loginSuccess");
        TestAty.clearSpeedCache(context);
        VpnLineManager.getInstance().getLineList().clear();
        VpnLineManager.getInstance().getGroupList().clear();
        VpnLineManager.getInstance().getTopGroups().clear();
        PrefsUtil.putString(context, "managered_line_china", "");
        PrefsUtil.clearCache();
        VpnLineManager.getInstance().loadInitialLines(context);
        ServerApi api = new ServerApi();
        api.refreshAuthorityAsync(context, 1);
        VpnLineManager.getInstance().requestLinesAsync(context);
        api.refreshSubscriptionAsync(context);
        api.refreshMessages(context);
        api.refreshAdTag(context);
        PaymentUtil.preloadResources(context);
        api.refreshShareMsg(context);
        api.reportPushId(context, "UMPUSH");
        long userId = UserSession.getInstance().getUserId(context);
        TutorDataAPI.sharedInstance(context).login(String.valueOf(userId));
        PushAgent.getInstance(context).addAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        ToastUtil.showBriefToastText(context, getString(R.string.user_login_success));
        AnalyticsTracker.setUserProfile(context, UserSession.getInstance().getUserId(context));
        AnalyticsTracker.setAppsFlyerUserId(context);
    }

    //绑定第三方账号 最多尝试3次
    private void bindThirdPartyAccount() {
        // Tries the bind up to three times on a background thread and stops at the first status 1.
        // If none succeeds, what becomes 4098 and msg.obj comes from the last attempt: its
        // message, the bad-server text when that message is empty, or the bad-network text when it
        // returned nothing. Example: attempts returning status 0 with "taken", then no response,
        // then status 0 with "" post the bad-server text.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = thirdPartyBindHandler.obtainMessage();
                ServerData<Object> data = null;
                for (int i = 0; i < 3; i++) {
                    data = new ServerApi().bindAccount(getApplicationContext(), thirdPartyAccount,
                            loginType, thirdPartyNickName, null, null);
                    if (data != null && data.getStatus() == 1) {
                        LogUtil2.log(className, "第三方账号绑定成功");
                        message.what = 1;
                        break;
                    }
                }
                if (message.what != 1) {
                    message.what = 4098;
                    if (data != null) {
                        message.obj = TextUtils.isEmpty(data.getMsg())
                                ? getString(R.string.common_bad_server)
                                : data.getMsg();
                    } else {
                        message.obj = getString(R.string.common_bad_net);
                    }
                }
                thirdPartyBindHandler.sendMessage(message);
            }
        });
    }
}
