/*
 * Registers a new account by email or phone, or signs in through QQ or WeChat and binds that
 * identity, then decides whether a further binding screen is needed. Clicks go through onClick to
 * submitRegister or authorizeWithPrompt; when no session exists a guest login runs first. Network
 * calls run on BackgroundExecutor and post their results to Handlers on the main thread, which
 * update UserSession and analytics and then call checkBoundAccounts to finish or open a bind
 * screen. Fields such as phonePrefix, phoneNumber, loginType and registerSucceeded are written on
 * the UI side and read by those background runnables. An SMS code needs a passed captcha first,
 * and its 60-second deadline is stored in preferences so the countdown can resume.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.ImageCode;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.main.CouponChecker;
import cc.oasis.minor1.KfjsqUI.user.BindActivity;
import cc.oasis.minor1.KfjsqUI.user.BindEmailPhoneActivity;
import cc.oasis.minor1.KfjsqUI.user.BindPhoneActivity;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.netTest.TestAty;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.ProtocolDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.TextClick;

import cn.tutordata.collection.TutorDataAPI;
import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.util.V2rayUtils;

import codec.Base64Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen that owns both registration tabs and the third-party login buttons; each Handler field is
 * built in a field initializer without a Looper, so it binds to the thread that creates the
 * activity and delivers every result on that thread.
 */
public class RegisterActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Set unclickable as soon as it is tapped to block double requests, and made clickable again
     * on empty input, on a captcha closed without success, on a captcha error and on a failed
     * send.
     */
    private Button verifyButton;

    private EditText phoneEdit, phonePwdEdit, verifyCodeEdit, emailEdit, pwdEdit;
    private LinearLayout emailLayout, phoneLayout;
    private ImageView protocolCheck;
    /**
     * Request code for the bind screens started from bindCheckHandler; onActivityResult finishes
     * this screen when a result arrives with this code.
     */
    private final int loginRequestCode = 501;
    /**
     * protocolAgreed gates the register submit and both third-party buttons; registerSucceeded
     * decides whether reward coupons are requested once the flow ends.
     */
    private boolean protocolAgreed = false, registerSucceeded = false;
    private TextView phonePrefixView;
    /**
     * Request code for PhonePrefixActivity; its result only rewrites the prefix label.
     */
    private static final int phonePrefixRequestCode = 601;
    /**
     * Copied from the inputs before a request starts, so background runnables and captcha
     * callbacks read these fields rather than the views.
     */
    private String phonePrefix, phoneNumber, phonePassword, captchaValidate, emailAccount,
            emailPassword, thirdPartyOpenId, thirdPartyNickname;
    /**
     * Written only by loadImageCode when an image captcha loads successfully.
     */
    private ImageCode captchaImage;
    private Button submitButton;

    private AppMessageKfjsq progressHelper;
    /**
     * loginType is 4 for email, 3 for phone, or the value AppDataHelper.getShareMediaType gives
     * for a third-party platform; sendCount is the stored send total, read before the captcha so a
     * successful send can save sendCount + 1.
     */
    private int loginType, sendCount;

    private ViewGroup scrollContent, topContent;
    private View emailTabFlag, phoneTabFlag;
    /**
     * 0 shows the email tab and 1 the phone tab; it starts at 0, and saveLoginCache and
     * submitRegister both branch on it.
     */
    private int tabMode = 0;
    /**
     * Created only by restoreCountDown when an unexpired deadline exists, so it stays null until a
     * code has been sent.
     */
    private ButtonCountDownTimer countDownTimer;


    /**
     * Forwards every result to UMShareAPI first so third-party authorization callbacks reach
     * thirdPartyAuthListener; any exception from it is logged and the own request codes are still
     * handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtil2.log(className, "umeng onResult Err");
        }

        if (requestCode == phonePrefixRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String code = data.getStringExtra("nation_prefix");
                    // The prefix arrives without a plus sign and is shown with one;
                    // requestVerifyCode and submitPhoneRegister strip it again before sending.
                    phonePrefixView.setText("+" + code);
                }
            }
        } else if (requestCode == loginRequestCode) {
            // A bind screen returned OK: coupons for location 232 are fetched only if a
            // registration or bind succeeded, and OK is passed up to the caller. Any other result
            // opens the login screen instead, and both paths close this screen.
            if (resultCode == RESULT_OK) {
                if (registerSucceeded) {
                    fetchRewardCoupons(232, getApplicationContext());
                }
                setResult(RESULT_OK);
            } else {
                startActivity(new Intent(getApplicationContext(), LoginActivityNew.class));
            }
            finish();
        }

    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        // Dispatches on view id; each branch that returns early calls trackViewOnClick itself, so
        // every click is tracked exactly once.
        int id = v.getId();
        if (id == R.id.id_cancel_login_x) {
            finish();
        } else if (id == R.id.id_ll_select_login_email) {
            selectEmailTab();
        } else if (id == R.id.id_ll_select_login_phone) {
            selectPhoneTab();
        } else if (id == R.id.id_phone_prefix || id == R.id.id_go_to_phone_prefix) {
            startActivityIfNeeded(new Intent(this, PhonePrefixActivity.class), phonePrefixRequestCode);
        } else if (id == R.id.id_get_verify_button) {
            // The button is disabled before the countdown check, so a tap during a running
            // countdown does nothing more.
            verifyButton.setClickable(false);
            if (countDownTimer != null && countDownTimer.isRunning()) {
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            requestVerifyCode();
        } else if (id == R.id.id_protocol_check) {
            if (protocolAgreed) {
                protocolAgreed = false;
                protocolCheck.setImageResource(R.drawable.unregister_page_check);
            } else {
                protocolAgreed = true;
                protocolCheck.setImageResource(R.drawable.unregister_page_checked);
            }
        } else if (id == R.id.id_login_now) {
            startActivity(new Intent(getApplicationContext(), LoginActivityNew.class));
            finish();
        } else if (id == R.id.id_btn_register_submit) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 点击时隐藏键盘
            // Registration needs the protocol to be accepted first; without it the protocol dialog
            // opens and the submit stops, and agreeing there does not resubmit.
            if (!protocolAgreed) {
                showProtocolDialog();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A connected VPN takes priority over the netSafe flag when picking the prompt; with
            // either set the user must confirm first, and confirming stops the V2ray service only
            // when the VPN is connected before submitRegister runs.
            String msg = null;
            if (KfjsqApplication.vpnConnected) {
                msg = getString(R.string.account_logout_prompt_1);
            } else if (KfjsqApplication.netSafe) {
                msg = getString(R.string.account_logout_prompt_2);
            }
            if (!TextUtils.isEmpty(msg)) {
                KfjsqCommonDlg dlg = new KfjsqCommonDlg(this);
                dlg.setTitleText(msg, true)
                        .setConfirmText(getString(R.string.confirm_2))
                        .setCancelText(getString(R.string.cancel_2))
                        .setCancelClickListener(null)
                        .setSureClickListener((KfjsqCommonDlg.onSureClickListener) type -> {
                            if (KfjsqApplication.vpnConnected) {
                                V2rayUtils.INSTANCE.stopVService();
                            }
                            submitRegister();
                        }).show();
            } else {
                submitRegister();
            }
        } else if (id == R.id.id_qq_login) {
            // Both third-party buttons carry the same protocol gate as the register button.
            if (!protocolAgreed) {
                showProtocolDialog();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            authorizeWithPrompt(SHARE_MEDIA.QQ);
        } else if (id == R.id.id_wechat_login) {
            if (!protocolAgreed) {
                showProtocolDialog();
                TutorDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            authorizeWithPrompt(SHARE_MEDIA.WEIXIN);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_new);

        AnalyticsTracker.trackViewScreen("注册页面", RegisterActivity.class.getName(), "");

        ImageView leftBtn = findViewById(R.id.id_cancel_login_x);
        leftBtn.setBackground(getDrawable(R.drawable.pic_btn_back_a));
        leftBtn.setOnClickListener(this);
        // The back button sits below the status bar: for example a 72 px status bar at density 3
        // gives a top margin of 72 + 33 = 105 px and a left margin of 45 px.
        int statusBarHeight = DeviceInfo.getStatusBarHeight(getApplication());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftBtn.getLayoutParams();
        lp.setMargins(DeviceInfo.dp2px(this, 15F), statusBarHeight + DeviceInfo.dp2px(this, 11f), 0, 0);

        scrollContent = findViewById(R.id.id_content_wrap_register);
        topContent = findViewById(R.id.id_content_wrap_top_register);

        TextView emailTabTV = findViewById(R.id.email_tab_tv);
        TextView phoneTabTV = findViewById(R.id.phone_tab_tv);

        emailTabTV.setText(R.string.register_email);
        phoneTabTV.setText(R.string.register_phone);

        findViewById(R.id.id_ll_select_login_email).setOnClickListener(this);
        findViewById(R.id.id_ll_select_login_phone).setOnClickListener(this);
        emailTabFlag = findViewById(R.id.id_iv_flag_email);
        phoneTabFlag = findViewById(R.id.id_iv_flag_phone);

        emailLayout = findViewById(R.id.id_email_register_layout);
        phoneLayout = findViewById(R.id.id_phone_register_layout);

        // 手机注册相关
        findViewById(R.id.id_go_to_phone_prefix).setOnClickListener(this);
        phonePrefixView = findViewById(R.id.id_phone_prefix);
        phonePrefixView.setOnClickListener(this);
        // Restores the prefix saved by registerPhoneAccount or saveLoginCache; with none saved the
        // label keeps its layout text.
        String lastPrefix = VpnUtils.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", "");
        if (!TextUtils.isEmpty(lastPrefix)) {
            phonePrefixView.setText("+" + lastPrefix);
        }
        verifyButton = findViewById(R.id.id_get_verify_button);
        verifyButton.setOnClickListener(this);
        phoneEdit = findViewById(R.id.id_et_register_phone);
        phonePwdEdit = findViewById(R.id.id_et_register_phone_pwd);
        verifyCodeEdit = findViewById(R.id.id_et_register_verify_code);

        submitButton = findViewById(R.id.id_btn_register_submit);
        submitButton.setOnClickListener(this);

        protocolCheck = findViewById(R.id.id_protocol_check);
        protocolCheck.setOnClickListener(this);

        progressHelper = new AppMessageKfjsq();

        emailEdit = findViewById(R.id.id_et_register_email);
        pwdEdit = findViewById(R.id.id_et_register_pwd);
        findViewById(R.id.id_login_now).setOnClickListener(this);

        // Keeps the form above the soft keyboard on each layout pass. For example, a root height
        // of 2000 and a visible frame of 1200 give a keyboard height of 800; with a top area of
        // 1400 the content height is 600, so the view scrolls up by 200. Once the keyboard closes,
        // the content height is no longer below it and the scroll resets to 0.
        scrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollContent.getWindowVisibleDisplayFrame(r);
                int screenH = scrollContent.getRootView().getHeight();
                int visibleH = r.bottom - r.top;
                int contentH = screenH - topContent.getHeight();
                int softKeyH = screenH - visibleH;
                LogUtil2.log(className, "  2 softKeyHeight=" + softKeyH + "  contentBottomH=" + contentH);
                if (contentH < softKeyH) {
                    scrollContent.scrollTo(0, softKeyH - contentH);
                } else {
                    scrollContent.scrollTo(0, 0);
                }
            }
        });

        TextView tvOfficialWays = findViewById(R.id.id_private_protocol_text);
        String protocolText = getString(R.string.user_regist_protocol_2);
        SpannableStringBuilder style = new SpannableStringBuilder(protocolText);
        // Span ranges are fixed character offsets into the protocol string: the defaults fit its
        // default text, text containing "Please" gets the English ranges, and any other text keeps
        // the defaults. The offsets must lie inside the string or setSpan throws.
        int startPrivacy = 10, endPrivacy = 16, startOfficialWays = 17, endOfficialWays = 23;
        if (protocolText.contains("Please")) {//英文
            startPrivacy = 29;
            endPrivacy = 43;
            startOfficialWays = 48;
            endOfficialWays = 65;
        } else if (protocolText.contains("請")) {//繁体

        }

        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99))
                , startPrivacy, endPrivacy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cl00be99))
                , startOfficialWays, endOfficialWays,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the TextClick spans; the flag 33 is the value
        // of SPAN_EXCLUSIVE_EXCLUSIVE, the same flag the colour spans use.
        tvOfficialWays.setMovementMethod(LinkMovementMethod.getInstance());
        style.setSpan(new TextClick(this, 123), startPrivacy, endPrivacy, 33);
        style.setSpan(new TextClick(this, 456), startOfficialWays, endOfficialWays, 33);
        tvOfficialWays.setText(style);

        ImageView iv_qq = findViewById(R.id.id_qq_login);
        ImageView iv_wechat = findViewById(R.id.id_wechat_login);
        // Each third-party button is hidden when its app is not installed, but both still get the
        // click listener.
        boolean installQQ = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.QQ);
        LogUtil2.log(className, "------isInstallQQ------->" + installQQ);
        if (!installQQ) {
            iv_qq.setVisibility(View.GONE);
        }
        boolean installWX = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.WEIXIN);
        LogUtil2.log(className, "------isInstallWX------->" + installWX);
        if (!installWX) {
            iv_wechat.setVisibility(View.GONE);
        }
        iv_qq.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);

        // Resumes a countdown left over from an earlier visit so the verify button cannot start a
        // new send early.
        restoreCountDown();

        // A stored login_method of 4 hides both third-party buttons whatever is installed; the
        // default is 2.
        int loginMethod = VpnUtils.getInt(getApplicationContext(), "login_method", 2);
        if (loginMethod == 4) {
            iv_qq.setVisibility(View.GONE);
            iv_wechat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the timer is cancelled; the deadline stays in preferences, so restoreCountDown
        // resumes it the next time the screen is created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 第三方绑定本系统账号
     *
     */
    private void bindThirdPartyAccount() {
        // Tries the bind up to three times and stops at the first status 1. If none succeeds, the
        // last response decides the text: for example null, then status 0 with an empty message,
        // then null ends with the bad-network string, while a final non-null response gives its
        // own message or the bad-server string.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The Message is obtained once before the loop, so what stays 0 until a success
                // sets 1 or the failure path sets 4098.
                Message msg = bindResultHandler.obtainMessage();
                ServerData<Object> bindResp = null;
                int count = 0;
                while (count < 3) {
                    ServerApi api = new ServerApi();
                    bindResp = api.bindAccount(getApplicationContext(),
                            thirdPartyOpenId, loginType, thirdPartyNickname, null, null);
                    if (bindResp != null && bindResp.getStatus() == 1) {
                        LogUtil2.log(className, "第三方账号绑定成功");
                        msg.what = 1;
                        break;
                    }
                    count++;
                }

                if (msg.what != 1) {
                    msg.what = 4098;
                    if (bindResp != null) {
                        msg.obj = TextUtils.isEmpty(bindResp.getMsg()) ? getString(R.string.common_bad_server) : bindResp.getMsg();
                    } else {
                        msg.obj = getString(R.string.common_bad_net);
                    }

                }
                bindResultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Handles bindThirdPartyAccount results. On success it marks registerSucceeded, stores the
     * login type and login method 3, then calls checkBoundAccounts, whose result arrives only
     * after this callback returns. On failure it shows the text from msg.obj.
     */
    private final Handler bindResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressHelper.cancelProgress();
            if (msg.what == 1) {
                registerSucceeded = true;
                UserSession info = UserSession.getInstance();
                info.setLoginType(getApplicationContext(), loginType);
                info.setLoginMethod(getApplicationContext(), 3);
                checkBoundAccounts();
                AnalyticsTracker.trackRegistration(getApplicationContext(), loginType);
                trackSignUp();
            } else {
                String errMsg = (String) msg.obj;
                VpnUtils.showMessage(getApplicationContext(), errMsg);
            }
            return true;
        }
    });

    /**
     * 选中邮箱注册选项卡
     */
    public void selectEmailTab() {
        // Does nothing when the email tab is already selected; the other tab's flag becomes
        // INVISIBLE rather than GONE so the tab row keeps its size.
        if (tabMode == 1) {
            tabMode = 0;
            emailLayout.setVisibility(View.VISIBLE);
            emailTabFlag.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            phoneTabFlag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 选中手机注册选项卡
     */
    public void selectPhoneTab() {
        // Mirror of selectEmailTab, guarded the same way so repeated taps cause no change.
        if (tabMode == 0) {
            tabMode = 1;
            phoneLayout.setVisibility(View.VISIBLE);
            phoneTabFlag.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            emailTabFlag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 邮箱注册
     */
    private void submitEmailRegister() {
        // Inputs are trimmed first, so the checks and the request both see the trimmed values.
        emailAccount = emailEdit.getText().toString().trim();
        emailPassword = pwdEdit.getText().toString().trim();

        boolean canSubmit = validateEmailInput(emailEdit, pwdEdit, emailAccount, emailPassword);
        if (!canSubmit) {
            return;
        }

        // Set before the request so registerResultHandler, trackSignUp and bindCheckHandler all
        // see the email type.
        loginType = 4;

        progressHelper.showProgress(this);
        // A login state of 1 means a session already exists; otherwise a guest login runs first,
        // because registration is sent for the current session.
        int logged = UserSession.getInstance().getLoginState(getApplicationContext());
        if (1 == logged) {
            // 已登录
            registerEmailAccount(emailAccount, emailPassword);
        } else {
            //未登录（执行登录） -----> （执行注册）
            LoginManager.getInstance().guestLogin(
                    getApplicationContext(),
                    true, new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(int result, String msg) {
                            LogUtil2.log(className, "用户登录返回数据 " + result);
                            // The guest login counts as successful on status 1 or 119; any other
                            // result hides the progress and shows its message.
                            if (result == 119 || result == 1) {
                                registerEmailAccount(emailAccount, emailPassword);
                            } else {
                                progressHelper.cancelProgress();
                                ToastUtil.showBriefToastText(getApplicationContext(), msg);
                            }
                        }
                    });
        }
    }

    /**
     * 校验邮箱注册相关输入
     * @param emailEditText 邮箱输入框
     * @param pwdEditText 密码输入框
     * @param emailAccount 邮箱账号
     * @param emailPassword 邮箱密码
     */
    private boolean validateEmailInput(EditText emailEditText, EditText pwdEditText, String emailAccount, String emailPassword) {
        // Checks run in order (empty email, email format, empty password, password length), and
        // the first failure shows a toast and focuses its field.
        if (TextUtils.isEmpty(emailAccount)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_mail_note));
            emailEditText.requestFocus();
            return false;
        }

        if (!VpnUtils.isEmail(emailAccount)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_regist_input_valid_email));
            emailEditText.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(emailPassword)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_pwd_note));
            pwdEditText.requestFocus();
            return false;
        }

        // The length check is inclusive on both ends: 5 characters is rejected, while 6 and 50 are
        // accepted.
        if (emailPassword.length() < 6 || emailPassword.length() > 50) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
            pwdEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 执行邮箱注册请求
     * @param emailAccount 邮箱账号
     * @param emailPassword 邮箱密码
     */
    private void registerEmailAccount(String emailAccount, String emailPassword) {
        // Calls bindEmail with the fixed value "111111" and the chosen password, then passes the
        // server status on as msg.what, so only status 1 counts as success in
        // registerResultHandler.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> registerResp = api.bindEmail(getApplicationContext(),
                        null, "111111", emailAccount, emailPassword);
                Message msg = registerResultHandler.obtainMessage();
                if (registerResp != null) {
                    msg.what = registerResp.getStatus();
                    msg.obj = TextUtils.isEmpty(registerResp.getMsg()) ?
                            getString(R.string.common_bad_server) : registerResp.getMsg();
                } else {
                    // A null response means the request failed, and 4097 is not 1, so the handler
                    // shows the bad-network text.
                    msg.what = 4097;
                    msg.obj = getString(R.string.common_bad_net);
                }
                registerResultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 校验第三方账户绑定状态，执行回调
     */
    private void checkBoundAccounts() {
        try {
            // Showing the progress is wrapped in try/catch so a failure there does not stop the
            // bound-account check.
            progressHelper.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                ServerApi mApi = new ServerApi();
                // The client IP is refreshed before the bound list is read, and both calls run on
                // the background thread.
                mApi.refreshClientIp(getApplicationContext(), null);
                ServerData<BindList> bindListServerData = mApi.getBoundList(getApplicationContext());
                Message msg = bindCheckHandler.obtainMessage();
                // Defaults to 0, which sends bindCheckHandler down its bind-screen branches; it
                // becomes 1 only when a bound entry of account type 3 has a non-empty account.
                msg.what = 0;
                if (bindListServerData != null && bindListServerData.getStatus() == 1
                        && bindListServerData.getFields() != null && bindListServerData.getFields().getBound() != null
                        && bindListServerData.getFields().getBound().size() > 0) {
                    List<Bound> boundList = bindListServerData.getFields().getBound();
                    if (boundList != null && boundList.size() > 0) {
                        // The bound list is saved to the session only when it is non-empty; an
                        // empty or failed response leaves the saved list as it was.
                        UserSession.getInstance().setAccountList(getApplicationContext(), boundList);
                        for (Bound bound : boundList) {
                            if (bound.getAccountType() == 3
                                    && !TextUtils.isEmpty(bound.getAccount())) {
                                // 已绑定手机号，不需要再跳转到绑定页面
                                msg.what = 1;
                                break;
                            }
                        }
                    }
                }
                bindCheckHandler.sendMessage(msg);
            }
        });
    }

    /**
     * With what 1 the screen closes with OK. Otherwise the stored login_method, the user id and
     * loginType pick a bind screen, which reports back through loginRequestCode; when no rule
     * matches, coupons for location 1063 are fetched if registerSucceeded and the screen closes
     * with OK. For example, login_method 2 with a phone registration (loginType 3) takes that last
     * branch.
     */
    private final Handler bindCheckHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(@NonNull Message msg) {
            if (progressHelper != null) {
                progressHelper.cancelProgress();
            }
            if (msg.what == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                long userID = UserSession.getInstance().getUserId(getApplicationContext());
                int loginMethod = VpnUtils.getInt(getApplicationContext(), "login_method", 2);

                // Only a login_method of 4, a user id above Constants.DEBUG_FLAG_ID and a
                // loginType of 2 or 5 lead to BindEmailPhoneActivity.
                if (loginMethod == 4
                        && userID > Constants.DEBUG_FLAG_ID
                        && (loginType == 2 || loginType == 5)) {
                    Intent intent = new Intent(RegisterActivity.this, BindEmailPhoneActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, loginRequestCode);
                } else if (loginMethod == 3
                        && userID > Constants.DEBUG_FLAG_ID) {
                    Intent intent = new Intent(RegisterActivity.this, BindPhoneActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, loginRequestCode);
                } else if (loginMethod == 2
                        && loginType == 4) {
                    Intent intent = new Intent(RegisterActivity.this, BindActivity.class);
                    intent.putExtra("bind_from_position", 1);
                    startActivityIfNeeded(intent, loginRequestCode);
                } else {
                    if (registerSucceeded) {
                        fetchRewardCoupons(1063, getApplicationContext());
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * 请求发送验证码
     */
    private void requestVerifyCode() {
        // The prefix label holds text such as "+44"; it is checked for emptiness first and then
        // reduced to "44" for the send.
        phonePrefix = phonePrefixView.getText().toString();
        phoneNumber = phoneEdit.getText().toString().trim();

        // Each early return makes the verify button clickable again, since onClick disabled it
        // before calling here.
        if (TextUtils.isEmpty(phonePrefix)) {
            verifyButton.setClickable(true);
            ToastUtil.showBriefToastText(getApplicationContext(), "请填写区号");
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            verifyButton.setClickable(true);
            ToastUtil.showBriefToastText(getApplicationContext(), "请填写手机号");
            return;
        }
        phonePrefix = phonePrefix.replace("+", "");
        sendCount = VpnUtils.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);

        // The code is not sent here: showCaptcha sends it from its close callback once the captcha
        // passes, using the fields set above.
        showCaptcha();
    }

    /**
     * 执行第三方登录并处理回调
     */
    private void doThirdPartyLogin(String thirdPartyAccount, Map<String, Object> params, Handler handler) {
        // Recreates the progress helper if it is null so the progress can always be shown before
        // the request.
        if (progressHelper == null) {
            progressHelper = new AppMessageKfjsq();
        }
        progressHelper.showProgress(this);

        LogUtil2.log(className, "======================= 正在登录 ================================");
        BackgroundExecutor.execute(new Runnable() {
            public void run() {

                ServerApi mApi = new ServerApi();
                ServerData<LoginInfo> loginResp = mApi.userLogin(getApplicationContext(), params);
                Message msg = handler.obtainMessage();

                if (loginResp != null) {
                    // Status 1 and 119 both count as success and save the login info with
                    // thirdPartyAccount (an empty string from thirdPartyAuthListener).
                    if (loginResp.getStatus() == 1 || loginResp.getStatus() == 119) {
                        LoginInfo data = loginResp.getFields();
                        AppDataHelper.saveLoginInfo(getApplicationContext(), data, thirdPartyAccount);
                    }

                    msg.what = loginResp.getStatus();

                    LogUtil2.log(className, "登录接口返回的数据 "
                            + "loginResp.getStatus()=" + loginResp.getStatus()
                            + "  loginResp.getMsg()=" + loginResp.getMsg());

                    // With no server message, status -7 gets the parameter-error string and every
                    // other status the bad-server string.
                    if (TextUtils.isEmpty(loginResp.getMsg())) {
                        if (loginResp.getStatus() == -7) {
                            msg.obj = getResources().getString(R.string.user_login_param_err);
                        } else {
                            msg.obj = getResources().getString(R.string.common_bad_server);
                        }
                    } else {
                        msg.obj = loginResp.getMsg();
                    }
                } else {
                    // 256 marks a null response, which loginResultHandler reports as a network
                    // failure.
                    msg.what = 256;
                    msg.obj = getResources().getString(R.string.common_bad_net);
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the outcome of startPlatformAuth. On completion it reads the platform identity and
     * starts doThirdPartyLogin with loginResultHandler; an error or cancel only hides the
     * progress, and onStart shows it.
     */
    private final UMAuthListener thirdPartyAuthListener = new UMAuthListener() {
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil2.log(className, "----------三方平台 " + platform + "授权成功----------");
            LogUtil2.log(className, "认证返回：" + data.keySet());
            progressHelper.cancelProgress();

            String id, account, nickName = data.get("name");
            // For QQ and WeChat the id comes from openid and the account from unionid; any other
            // platform uses uid for both, and both must be non-empty to continue.
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
                id = data.get("openid");
                account = data.get("unionid");
            } else {
                id = data.get("uid");
                account = data.get("uid");
            }

            LogUtil2.log(className, "id" + id + "nickName" + nickName);

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(id)) {
                VpnUtils.putBoolean(getApplicationContext(), "is_first_login", false);

                LogUtil2.log(className, "三方平台" + platform + "获取到的 uid === " + id + " nickName === " + nickName);

                // thirdPartyOpenId stores the account value (unionid for QQ and WeChat), and
                // bindThirdPartyAccount sends that value later; the id itself goes to the login
                // request and to preferences.
                thirdPartyOpenId = account;
                thirdPartyNickname = nickName;

                loginType = AppDataHelper.getShareMediaType(platform);

                VpnUtils.putString(getApplicationContext(), "wx_or_qq_openid", id);

                Map<String, Object> params = AppDataHelper.buildRequestParams(getApplicationContext());
                params.put("openId", id);
                params.put("account", account);
                params.put("loginType", loginType);

                // Login results come back on loginResultHandler, where status -1 starts the bind
                // flow.
                doThirdPartyLogin("", params, loginResultHandler);
            } else {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.user_login_fail);
            }
        }

        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            progressHelper.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + platform + " 授权错误 code = " + action + " 错误 = " + t + "----------");
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only a WeChat error whose message contains "2008" shows a toast; every other
                    // error is only logged.
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        if (t != null) {
                            if (t.getMessage() != null && t.getMessage().contains("2008")) {
                                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_auth_err_we_chat));
                            }
                        }
                    }
                }
            });
        }

        public void onCancel(SHARE_MEDIA platform, int action) {
            progressHelper.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + platform + " code = " + action + " 用户授权取消----------");
        }

        public void onStart(SHARE_MEDIA platform) {
            LogUtil2.log(className, "----------三方平台 " + platform + "开始授权----------");
            progressHelper.showProgress(RegisterActivity.this);
        }
    };

    /**
     * 点击第三方授权按钮，按需弹出提示，用户确认后再发起第三方授权
     */
    private void authorizeWithPrompt(SHARE_MEDIA platformFlag) {
        // Uses the same VPN and netSafe confirmation as the register button before any
        // authorization starts.
        String flagPreMsg = null;
        if (KfjsqApplication.vpnConnected) {
            flagPreMsg = getString(R.string.account_logout_prompt_1);
        } else if (KfjsqApplication.netSafe) {
            flagPreMsg = getString(R.string.account_logout_prompt_2);
        }
        if (!TextUtils.isEmpty(flagPreMsg)) {
            KfjsqCommonDlg dlg = new KfjsqCommonDlg(this);
            dlg.setTitleText(flagPreMsg, true)
                    .setConfirmText(getString(R.string.confirm_2))
                    .setCancelText(getString(R.string.cancel_2))
                    .setCancelClickListener(null)
                    .setSureClickListener((KfjsqCommonDlg.onSureClickListener) type -> {
                        if (KfjsqApplication.vpnConnected) {
                            V2rayUtils.INSTANCE.stopVService();
                        }
                        startPlatformAuth(platformFlag);
                    }).show();
        } else {
            startPlatformAuth(platformFlag);
        }
    }

    /**
     * 发起第三方授权请求
     */
    private void startPlatformAuth(SHARE_MEDIA platformFlag) {
        // Only QQ, WeChat and Facebook start authorization; any other platform value is ignored
        // without feedback.
        if (platformFlag == SHARE_MEDIA.QQ || platformFlag == SHARE_MEDIA.WEIXIN || platformFlag == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, platformFlag, this.thirdPartyAuthListener);
        }
    }

    /**
     * Status 1 or 119 finishes a third-party login. Status -1 leads to binding the third-party
     * identity, after a guest login if no session exists, and keeps the progress showing because
     * bindResultHandler hides it later. Status 256 shows the bad-network toast, and every other
     * status shows msg.obj.
     */
    private final Handler loginResultHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            LogUtil2.log(className, "msg what === " + msg.what);
            int status = msg.what;
            switch (status) {
                case 1:
                case 119:
                    if (progressHelper != null) {
                        progressHelper.cancelProgress();
                    }
                    UserSession info = UserSession.getInstance();
                    info.setLoginType(getApplicationContext(), loginType);
                    // Login method 3 is stored for third-party logins, as in bindResultHandler,
                    // while registerResultHandler stores 2.
                    info.setLoginMethod(getApplicationContext(), 3);
                    new CouponChecker().checkNewCoupons(getApplicationContext(), "登录成功");
                    onLoginSuccess(getApplicationContext());
                    checkBoundAccounts();
                    break;
                case -1:
                    if (1 == UserSession.getInstance().getLoginState(getApplicationContext())) {  //已登录
                        bindThirdPartyAccount(); // 绑定账号
                    } else { //未登录，先登录
                        LoginManager.getInstance().guestLogin(
                                getApplicationContext(),
                                true, new LoginManager.LoginCallback() {
                                    @Override
                                    public void onResult(int result, String msg) {
                                        LogUtil2.log(className, "用户登录返回数据 " + result + "  " + msg);
                                        if (result == 119 || result == 1) {
                                            bindThirdPartyAccount(); //成功后绑定账号
                                        } else {
                                            progressHelper.cancelProgress();
                                            ToastUtil.showBriefToastText(getApplicationContext(), msg);
                                        }
                                    }
                                });
                    }
                    break;
                case 256:
                    // 访问后台失败
                    if (progressHelper != null) {
                        progressHelper.cancelProgress();
                    }
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    if (progressHelper != null) {
                        progressHelper.cancelProgress();
                    }
                    String errMsg = (String) msg.obj;
                    VpnUtils.showMessage(getApplicationContext(), errMsg);
                    break;
            }
            return true;
        }
    });

    /**
     * Resets the line data held for the previous session, reloads the initial lines, then starts
     * refreshes of authority, lines, subscription, messages, ad tag, payment resources and share
     * text.
     */
    private void onLoginSuccess(Context context) {
        LogUtil2.log(className, "loginSuccess");
        // 清除测速数据
        TestAty.clearSpeedCache(context);
        // The line, group and top-group lists and the cached China line are all cleared before
        // loadInitialLines runs, so the reload starts from empty lists.
        VpnLineManager.getInstance().getLineList().clear();
        VpnLineManager.getInstance().getGroupList().clear();
        VpnLineManager.getInstance().getTopGroups().clear();
        VpnUtils.putString(context, "managered_line_china", "");
        VpnUtils.clearCache();
        VpnLineManager.getInstance().loadInitialLines(context);


        // 更新数据
        ServerApi serverApi = new ServerApi();
        serverApi.refreshAuthorityAsync(context, 1);
        VpnLineManager.getInstance().requestLinesAsync(context);
        serverApi.refreshSubscriptionAsync(context);
        serverApi.refreshMessages(context);
        serverApi.refreshAdTag(context);
        PaymentUtil.preloadResources(context);
        serverApi.refreshShareMsg(context);

        serverApi.reportPushId(context, "UMPUSH");
        // The same user id is the identity for data collection, the push alias and the analytics
        // profile, so each is set only after the login info has been saved.
        long uid = UserSession.getInstance().getUserId(context);
        //数据采集 使用userId作为用户唯一标识
        TutorDataAPI.sharedInstance(context).login(String.valueOf(uid));
        //友盟账号绑定
        PushAgent.getInstance(context).addAlias(String.valueOf(uid), "SpeedInId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });

        ToastUtil.showBriefToastText(context, getString(R.string.user_login_success));


        //Log AnalyticsTracker
        AnalyticsTracker.setUserProfile(context, UserSession.getInstance().getUserId(context));
        AnalyticsTracker.setAppsFlyerUserId(context);
    }

    /**
     * 手机号注册提交
     */
    private void submitPhoneRegister() {
        // Reads all four inputs; the prefix keeps its plus sign until every check has passed.
        phonePrefix = phonePrefixView.getText().toString();
        phoneNumber = phoneEdit.getText().toString().trim();
        phonePassword = phonePwdEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();

        // Checks run in order (prefix, phone, code, password, length), and only the code and
        // password checks move focus to their field.
        if (TextUtils.isEmpty(phonePrefix)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.register_input_verify_note));
            verifyCodeEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(phonePassword)) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_pwd_note));
            phonePwdEdit.requestFocus();
            return;
        }

        if (phonePassword.length() < 6 || phonePassword.length() > 50) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
            phonePwdEdit.requestFocus();
            return;
        }

        phonePrefix = phonePrefix.replace("+", "");

        // Set before the request so registerResultHandler takes its phone branch.
        loginType = 3;

        progressHelper.showProgress(this);
        int logged = UserSession.getInstance().getLoginState(getApplicationContext());
        // As in the email flow, a guest login runs first when the login state is not 1, and the
        // registration runs only after status 1 or 119.
        if (1 == logged) {
            // 已登录
            registerPhoneAccount(verifyCode);
        } else {
            //未登录（执行登录）
            LoginManager.getInstance().guestLogin(
                    getApplicationContext(),
                    true, new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(int result, String msg) {
                            LogUtil2.log(className, "用户登录返回数据 " + result);
                            if (result == 119 || result == 1) {
                                registerPhoneAccount(verifyCode);
                            } else {
                                progressHelper.cancelProgress();
                                ToastUtil.showBriefToastText(getApplicationContext(), msg);
                            }
                        }
                    });
        }
    }


    /**
     * 执行手机号注册请求
     * @param verifyCode 验证码
     */
    private void registerPhoneAccount(String verifyCode) {
        // Runs three steps in order: bind the phone as "prefix-number" (for example "44" and
        // "7700" give "44-7700") with type 10 and the code, then change the password from "111111"
        // to the chosen one, then log in with those credentials and save the login info.
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                Message msg = registerResultHandler.obtainMessage();
                ServerApi mApi = new ServerApi();
                ServerData<Object> addResp = mApi.bindAccount(getApplicationContext(), phonePrefix + "-" + phoneNumber,
                        10, null, verifyCode, phonePrefix);

                if (addResp != null && addResp.getStatus() == 1) {
                    // The prefix is saved as soon as the bind succeeds, before the password
                    // change, so it is kept even if the later steps fail.
                    VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
                    ServerData<Object> registerResp = mApi.changePassword(getApplicationContext(), "111111", phonePassword);
                    Map<String, Object> loginParams = AppDataHelper.buildRequestParams(getApplicationContext());
                    loginParams.put("account", phonePrefix + "-" + phoneNumber);
                    loginParams.put("password", phonePassword);
                    loginParams.put("loginType", 3);
                    ServerData<LoginInfo> loginResp = mApi.userLogin(getApplicationContext(), loginParams);
                    if (loginResp != null
                            && (loginResp.getStatus() == 1 || loginResp.getStatus() == 119)) {
                        LoginInfo data = loginResp.getFields();
                        AppDataHelper.saveLoginInfo(getApplicationContext(), data, phonePassword);
                    }

                    // The reported result is the password change, not the login: a failed login
                    // after a successful change still reaches the handler as status 1.
                    if (registerResp != null) {
                        msg.what = registerResp.getStatus();
                        if (registerResp.getStatus() == 1) {
                            // Set on the background thread before the message is sent, so it is
                            // already true when the main thread handles that message.
                            registerSucceeded = true;
                        }
                        if (TextUtils.isEmpty(registerResp.getMsg())) {
                            msg.obj = getString(R.string.common_bad_server);
                        } else {
                            msg.obj = registerResp.getMsg();
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                    }
                } else {
                    // A failed bind is reported as -1 with the server message, or with the
                    // bad-server or bad-network string.
                    msg.what = -1;
                    if (addResp != null) {
                        msg.obj = TextUtils.isEmpty(addResp.getMsg()) ? getString(R.string.common_bad_server) : addResp.getMsg();
                    } else {
                        msg.obj = getString(R.string.common_bad_net);
                    }
                }
                registerResultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 用户注册结果回调
     */
    private final Handler registerResultHandler = new Handler(new Handler.Callback() {
        // On status 1 it clears the first-login flag, stores login method 2 and login state 2,
        // records analytics, caches the credentials, sets the OK result and starts
        // checkBoundAccounts, whose reply arrives after this callback. Any other status only shows
        // msg.obj.
        public boolean handleMessage(Message msg) {
            if (progressHelper != null) {
                progressHelper.cancelProgress();
            }
            if (msg.what == 1) {
                VpnUtils.putBoolean(getApplicationContext(), "is_first_login", false);
                UserSession info = UserSession.getInstance();
                info.setLoginType(getApplicationContext(), loginType);
                info.setLoginMethod(getApplicationContext(), 2);
                info.setLoginState(getApplicationContext(), 2);

                AnalyticsTracker.trackRegistration(getApplicationContext(), loginType);
                trackSignUp();

                saveLoginCache();
                setResult(RESULT_OK);

                checkBoundAccounts();

                // 注册成功后统一逻辑
                if (loginType == 3) {
                    fetchRewardCoupons(1161, getApplicationContext());
                    VpnUtils.putLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
                    if (countDownTimer != null && countDownTimer.isRunning()) {
                        countDownTimer.cancel();
                    }
                } else {
                    // Email registration sets registerSucceeded here instead, which is still
                    // before checkBoundAccounts' reply, so that reply's finish path or
                    // onActivityResult requests the coupons.
                    registerSucceeded = true;
                }
            } else {
                String errMsg = (String) msg.obj;
                VpnUtils.showMessage(getApplicationContext(), errMsg);
            }
            return true;
        }
    });

    /**
     * 延迟请求新用户奖励券，获取成功后发送广播
     */
    private void fetchRewardCoupons(int location, Context context) {
        // location only appears in this log line; the request itself is the same for every caller.
        LogUtil2.log(className, " 请求奖励数据 location=" + location);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Waits about two seconds on the runnable's own monitor before asking for coupons;
                // an interrupt ends the wait early and the request still runs.
                synchronized (this) {
                    try {
                        wait(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ServerData couponResp = new ServerApi().getNewUserCoupons(context);
                // Only a status of 1 with a non-empty coupon list replaces
                // KfjsqApplication.coupons and sends the new-user broadcast; anything else is
                // dropped without feedback.
                if (couponResp != null && couponResp.getStatus() == 1 && couponResp.getFields() != null) {
                    CouponList couponList = (CouponList) couponResp.getFields();
                    if (couponList.getCoupons() != null && couponList.getCoupons().size() > 0) {
                        KfjsqApplication.coupons = new ArrayList<>(couponList.getCoupons());
                        Intent intent = new Intent("cc.oasis.minor1.new.user");
                        intent.putExtra("param_coupon_type", KfjsqRewardDialog.DialogType.TYPE_NEW_USER);
                        context.sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Saves the credentials of the active tab under the keys the login screen reads; the phone
     * prefix saved here is the one without the plus sign.
     */
    private void saveLoginCache() {
        if (tabMode == 0) {
            VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", emailAccount);
            VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", emailPassword);
        } else if (tabMode == 1) {
            VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phoneNumber);
            VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
            VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PWD", phonePassword);
        }
    }

    /**
     * 按当前选项卡提交注册
     */
    private void submitRegister() {
        // Any tabMode other than 0 is treated as the phone tab.
        if (tabMode == 0) {
            submitEmailRegister();
        } else {
            submitPhoneRegister();
        }
    }

    /**
     * 查看隐私协议
     */
    private void showProtocolDialog() {
        // Agreeing only sets the flag and the checked icon; the user must tap register or a
        // third-party button again, and closing changes nothing.
        ProtocolDialog dlg = new ProtocolDialog(this);
        dlg.setCallback(new ProtocolDialog.Callback() {
            @Override
            public void isAgree(boolean status) {
                if (status) {
                    protocolAgreed = true;
                    protocolCheck.setImageResource(R.drawable.unregister_page_checked);
                }
            }

            @Override
            public void close() {

            }
        });
        dlg.show();
    }

    /**
     * 恢复获取验证码按钮的倒计时
     *
     */
    private void restoreCountDown() {
        // The stored value is an absolute deadline in milliseconds, and 0 means none. For example,
        // a deadline 45000 ms ahead leaves 45000, which is over 1000, so a new timer starts with
        // 45000 ms; 800 ms left starts no timer.
        long endTime = VpnUtils.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
        long leftTime = endTime != 0 ? endTime - System.currentTimeMillis() : 0;
        // 剩余时间大于1秒时继续倒计时
        if (leftTime > 1000) {
            countDownTimer = new ButtonCountDownTimer(
                    getApplicationContext(), verifyButton,
                    getString(R.string.common_retry), leftTime);
        }
    }


    /**
     * 上报注册事件及注册方式
     */
    private void trackSignUp() {
        // Starts from "email", which also covers loginType 4 and any type not listed, then maps 3,
        // 2, 5, 6 and 7 to their methods for the sign_up event.
        String method = "email";
        switch (loginType) {
            case 3:
                method = "phone";
                break;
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
        }
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        firebaseAnalytics.logEvent("sign_up", bundle);
    }

    /**
     * 加载网易验证码
     *
     */
    private void showCaptcha() {
        // Simplified Chinese is the default; only the Taiwan locale switches to Traditional
        // Chinese and only English to US English, and any other locale stays Simplified Chinese.
        CaptchaConfiguration.LangType lang = CaptchaConfiguration.LangType.LANG_ZH_CN;
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 231);
        if (locale != null && !locale.equals(LanguageUtil.CHINESE_LOCALE)) {
            if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
                lang = CaptchaConfiguration.LangType.LANG_ZH_TW;
            } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
                lang = CaptchaConfiguration.LangType.LANG_EN_US;
            }
        }

        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .languageType(lang)
                .debug(false)
                .listener(new com.netease.nis.captcha.CaptchaListener() {
                    public void onValidate(String result, String validate, String msg) {
                        // Stores the validate token that sendVerifyCode sends with the SMS
                        // request.
                        captchaValidate = validate;
                        LogUtil2.log(className,
                                "result=" + result + "  validate=" + validate + "   msg=" + msg);
                    }

                    public void onClose(Captcha.CloseType closeType) {
                        LogUtil2.log(className, "closeType = " + closeType);

                        // Only a close after a passed verification sends the code, with the prefix
                        // and number that requestVerifyCode stored; any other close makes the
                        // button clickable again.
                        if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == closeType) {
                            //验证通过
                            sendVerifyCode(phonePrefix, phoneNumber);
                        }else {
                            verifyButton.setClickable(true);
                        }
                    }

                    public void onError(int code, String msg) {
                        verifyButton.setClickable(true);
                    }

                    public void onReady() {
                    }
                })
                .build(this);
        // The captcha is initialised and started again on every request.
        Captcha.getInstance().init(configuration).validate();

    }

    /**
     * 加载验证码
     */
    public void loadImageCode() {
        // Loads the picture of an image captcha: its Base64 text is decoded to bytes and then to a
        // Bitmap.
        progressHelper.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                ServerApi mApi = new ServerApi();
                ServerData<ImageCode> imageResp = mApi.getImageCode(getApplicationContext());
                Message msg = sendCodeHandler.obtainMessage();

                if (imageResp != null) {
                    ImageCode resp = imageResp.getFields();

                    // Status 1 with fields and a decodable image gives what 2 with the Bitmap; a
                    // failed decode or a bad status gives -1 with the bad-server text, and a null
                    // response gives -1 with the bad-network text.
                    if (imageResp.getStatus() == 1 && resp != null) {
                        captchaImage = resp;
                        byte[] bytes = Base64Util.decode(captchaImage.getPicture());
                        if (bytes != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                msg.what = 2;
                                msg.obj = bitmap;
                            } else {
                                msg.what = -1;
                                msg.obj = getString(R.string.common_bad_server);
                            }
                        } else {
                            msg.what = -1;
                            msg.obj = getString(R.string.common_bad_server);
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_net);
                }
                sendCodeHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 发送短信验证码
     */
    public void sendVerifyCode(String prefix, String phone) {
        // Sends the code for the "PHONE_REGISTRY" scene, with the captcha validate token.
        progressHelper.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                ServerApi mApi = new ServerApi();
                ServerData<Object> resp = mApi.sendVerifyCode(
                        getApplicationContext(),
                        prefix,
                        phone, captchaValidate,
                        "PHONE_REGISTRY");
                Message msg = sendCodeHandler.obtainMessage();

                if (resp != null) {
                    if (resp.getStatus() == 1) {
                        // The send count is raised from the value read in requestVerifyCode, so it
                        // counts successful sends only.
                        VpnUtils.putInt(getApplicationContext(), "get_verify_code_num_of_time", sendCount + 1);
                        msg.what = 1;
                    } else {
                        // On failure what keeps the default 0 from obtainMessage, so
                        // sendCodeHandler treats it as a failure and shows msg.obj.
                        if (TextUtils.isEmpty(resp.getMsg())){
                            msg.obj=getString(R.string.common_bad_server);
                        } else {
                            msg.obj=resp.getMsg();
                        }
                    }
                } else {
                    msg.obj=getString(R.string.common_bad_net);
                }

                sendCodeHandler.sendMessage(msg);
            }
        });
    }


    private final Handler sendCodeHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(@NonNull Message msg) {
            progressHelper.cancelProgress();
            if (msg.what == 1) {
                // A successful send stores a deadline 60000 ms from now; restoreCountDown then
                // finds about 60000 ms left and starts the timer.
                VpnUtils.putLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
                restoreCountDown();
            } else {
                // 验证码发送失败，恢复按钮点击
                verifyButton.setClickable(true);
                String errMsg = (String) msg.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), errMsg);
            }
            return false;
        }
    });

    @Override
    public void onContentChanged() {
        // Called whenever the content view is set, so the translucent status bar is applied after
        // setContentView in onCreate.
        StatusBarUtilKfjsq.setTranslucentForImageView(this, 0, null);
    }
}
