/*
 * Lets a user reset a forgotten password by email or by phone, with the mode field choosing which
 * of the two layouts is shown and used. To request a code, the input is checked first and then a
 * captcha is shown. Only a successful captcha close sends the request on a background thread. Its
 * reply reaches codeHandler on the main thread, which either starts a 60-second resend countdown
 * or re-enables the button. Countdown end times are kept in preferences, so onCreate can resume a
 * timer when the screen is reopened. Submitting checks the code and both password entries, then
 * posts the reset in the background; on success resetHandler clears the stored countdown and
 * returns to the login screen.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ImageCode;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.PhonePrefixActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import codec.Base64Util;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.Locale;

/**
 * @func 忘记密码
 */
public class ForgetKfjsqPasswordActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Request code linking the prefix picker started in onClick to the result read in
     * onActivityResult.
     */
    private static final int REQUEST_PHONE_PREFIX = 601;

    // 0: 邮箱找回, 1: 手机找回
    private int mode = 0;

    /**
     * Progress dialog helper shared by every request. Whichever request runs first creates it, and
     * later requests reuse it.
     */
    private AppMessageKfjsq appMessage;

    private LinearLayout emailLayout;
    private EditText forgetMailEdt;
    private EditText emailVerifyCodeEdt;
    private EditText emailPasswordEdt;
    private EditText emailPasswordConfirmEdt;
    private Button emailVerifyButton;

    private LinearLayout phoneLayout;
    private TextView phonePrefixText;
    private EditText phoneEdt;
    private EditText phoneVerifyCodeEdt;
    private EditText phonePasswordEdt;
    private EditText phonePasswordConfirmEdt;
    private Button phoneVerifyButton;

    /**
     * Each timer is created only when its stored end time is more than one second away, so either
     * may stay null; every use checks for null first.
     */
    private ButtonCountDownTimer emailCountDown;
    private ButtonCountDownTimer phoneCountDown;

    /**
     * Both error codes are -1. The handlers only test for status 1, so any other value counts as a
     * failure.
     */
    private static final int MSG_CODE_NET_ERROR = -1;
    private static final int MSG_CODE_SERVER_ERROR = -1;
    private static final int MSG_CODE_SET_IMAGE = 2;

    /**
     * Captcha token written by onValidate and read by both code-request tasks. It holds whatever
     * the most recent captcha produced.
     */
    private String captchaValidate;

    private ImageCode imageCode;
    /**
     * These fields are filled from the inputs just before a request, then read by the background
     * tasks started afterwards.
     */
    private String email;
    private String phonePrefix;
    private String phone;
    private String password;
    private String verifyCode;

    /**
     * Send count read from preferences before the captcha. After a successful phone send, this
     * number plus one is saved.
     */
    private int getCodeCount;

    /**
     * Built during construction on the main thread, so the replies from the code-request tasks are
     * handled there.
     */
    private final Handler codeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Progress is cancelled before branching, so every reply closes the dialog, whatever
            // its outcome.
            appMessage.cancelProgress();

            // Status 1 means the code was sent. The end time is stored 60000 ms ahead, e.g. a send
            // at 1,000,000 ms stores 1,060,000, and the countdown is then built from it.
            if (msg.what == 1) {
                if (mode == 0) {
                    VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_e", System.currentTimeMillis() + 60000L);
                    startEmailCountDown();
                } else {
                    VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
                    startPhoneCountDown();
                }
            } else {
                // On failure, the button disabled in onClick is re-enabled and the text carried in
                // obj is shown.
                if (mode == 0) {
                    emailVerifyButton.setClickable(true);
                } else {
                    phoneVerifyButton.setClickable(true);
                }

                String errorMsg = (String) msg.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), errorMsg);
            }

            return false;
        }
    });

    /**
     * Receives the outcome of the background task started by submitResetPassword.
     */
    private final Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (appMessage != null) {
                appMessage.cancelProgress();
            }
            if (msg.what == 1) {
                // On a phone success, the prefix is saved without its "+", because the background
                // task stripped it into the field; onCreate adds the sign back for display.
                if (mode == 1) {
                    // 保存手机前缀
                    VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
                    // The end time is zeroed so a reopened screen resumes no countdown, and any
                    // running timer is cancelled.
                    VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
                    if (phoneCountDown != null && phoneCountDown.isRunning()) {
                        phoneCountDown.cancel();
                    }
                } else {
                    // Same clean-up for the email route, using its own preference key and timer.
                    VpnUtils.saveLong(getApplicationContext(), "verify_code_count_down_time_e", 0L);
                    if (emailCountDown != null && emailCountDown.isRunning()) {
                        emailCountDown.cancel();
                    }
                }

                ToastUtil.showLongToastText(getApplicationContext(), getString(R.string.user_set_new_pwd_set_success));
                Intent intent = new Intent(getApplicationContext(), LoginActivityNew.class);
                // CLEAR_TOP brings an existing login screen in the task forward and closes the
                // activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                String errorMsg = (String) msg.obj;
                ToastUtil.showBriefToastText(getApplicationContext(), errorMsg);
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        TextView titleTv = findViewById(R.id.actionbar_title);
        titleTv.setText(getString(R.string.user_forget_pwd_title));

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_ll_select_email).setOnClickListener(this);
        findViewById(R.id.id_ll_select_phone).setOnClickListener(this);

        emailLayout = findViewById(R.id.id_forget_email_layout);
        forgetMailEdt = findViewById(R.id.forget_mail_edt);
        emailVerifyCodeEdt = findViewById(R.id.id_et_forget_verify_code_email);
        emailPasswordEdt = findViewById(R.id.id_et_password_email);
        emailPasswordConfirmEdt = findViewById(R.id.id_et_password_email_2);
        emailVerifyButton = findViewById(R.id.id_get_email_verify_button);

        phoneLayout = findViewById(R.id.id_forget_phone_layout);
        phonePrefixText = findViewById(R.id.id_forget_phone_prefix);
        phoneEdt = findViewById(R.id.id_et_forget_phone);
        phoneVerifyCodeEdt = findViewById(R.id.id_et_forget_verify_code_phone);
        phonePasswordEdt = findViewById(R.id.id_et_password_phone);
        phonePasswordConfirmEdt = findViewById(R.id.id_et_password_phone_2);
        phoneVerifyButton = findViewById(R.id.id_get_phone_verify_button);

        emailVerifyButton.setOnClickListener(this);
        phoneVerifyButton.setOnClickListener(this);
        phonePrefixText.setOnClickListener(this);

        // Restores the prefix saved after an earlier successful phone reset. It is stored without
        // "+", so the sign is added for display.
        String phonePre = VpnUtils.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", "");
        if (!TextUtils.isEmpty(phonePre)) {
            phonePrefixText.setText("+" + phonePre);
        }

        findViewById(R.id.id_go_to_phone_prefix).setOnClickListener(this);
        findViewById(R.id.id_btn_forget_pwd).setOnClickListener(this);

        // Resumes any countdown still pending from an earlier visit; each call reads its own
        // preference key.
        startPhoneCountDown();
        startEmailCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Timers are cancelled with the screen. The stored end times stay in place, so a new
        // instance resumes the remaining time.
        if (phoneCountDown != null) {
            phoneCountDown.cancel();
        }
        if (emailCountDown != null) {
            emailCountDown.cancel();
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {

        // Every branch reaches the tracking call at the end. The two early returns make that call
        // themselves, so each click is recorded once.
        if (view.getId() == R.id.actionbar_back_btn) {
            finish();
        } else if (view.getId() == R.id.id_ll_select_email) {
            switchToEmailMode();
        } else if (view.getId() == R.id.id_ll_select_phone) {
            switchToPhoneMode();
        } else if (view.getId() == R.id.id_forget_phone_prefix
                || view.getId() == R.id.id_go_to_phone_prefix) {
            // 跳转到选择前缀的地方
            Intent intent = new Intent(this, PhonePrefixActivity.class);
            // The chosen prefix comes back through onActivityResult under REQUEST_PHONE_PREFIX.
            startActivityIfNeeded(intent, REQUEST_PHONE_PREFIX);
        } else if (view.getId() == R.id.id_get_email_verify_button) {
            // The button is disabled first so repeated taps cannot start a second captcha. Each
            // failure path later re-enables it.
            emailVerifyButton.setClickable(false);
            // While the countdown runs, no request is made and the button stays unclickable.
            if (emailCountDown != null && emailCountDown.isRunning()) {
                TutorDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Hides the soft keyboard before validation and the captcha run.
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            getEmailVerifyCode();
        } else if (view.getId() == R.id.id_get_phone_verify_button) {
            phoneVerifyButton.setClickable(false);
            if (phoneCountDown != null && phoneCountDown.isRunning()) {
                TutorDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getPhoneVerifyCode();
        } else if (view.getId() == R.id.id_btn_forget_pwd) {
            // Hides the keyboard before any validation toast appears.
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            submitResetPassword();
        }
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data updates the label. The value is shown with "+"
        // but is saved only after a phone reset succeeds.
        if (requestCode == REQUEST_PHONE_PREFIX && resultCode == Activity.RESULT_OK && data != null) {
            String phonePrefix = data.getStringExtra("nation_prefix");
            phonePrefixText.setText("+" + phonePrefix);
        }
    }

    /**
     * Acts only when leaving phone mode, so tapping the tab that is already selected does nothing.
     * The email note is visible only in email mode.
     */
    private void switchToEmailMode() {
        if (mode == 1) {
            mode = 0;
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            findViewById(R.id.id_iv_flag_email).setVisibility(View.VISIBLE);
            findViewById(R.id.id_iv_flag_phone).setVisibility(View.GONE);
            findViewById(R.id.id_email_get_verify_code_note).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of switchToEmailMode; acts only when leaving email mode.
     */
    private void switchToPhoneMode() {
        if (mode == 0) {
            mode = 1;
            phoneLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            findViewById(R.id.id_iv_flag_phone).setVisibility(View.VISIBLE);
            findViewById(R.id.id_iv_flag_email).setVisibility(View.GONE);
            findViewById(R.id.id_email_get_verify_code_note).setVisibility(View.GONE);
        }
    }

    /**
     * 检测邮箱并显示人机验证
     */
    private void getEmailVerifyCode() {
        // Checks run in order: empty first, then format. Each failure re-enables the button, shows
        // a toast and focuses the field before returning.
        email = forgetMailEdt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailVerifyButton.setClickable(true);
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_mail_note));
            forgetMailEdt.requestFocus();
            return;
        }

        if (!VpnUtils.isValidEmail(email)) {
            emailVerifyButton.setClickable(true);
            ToastUtil.showBriefToastText(this, getString(R.string.user_regist_input_valid_email));
            forgetMailEdt.requestFocus();
            return;
        }

        // false sends a successful captcha close down the email path.
        showCaptcha(false);
    }

    /**
     * Called only after the captcha closes with success; it sends the entered email together with
     * the captcha token.
     */
    private void sendEmailVerifyCode() {
        if (appMessage == null) {
            appMessage = new AppMessageKfjsq();
        }
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> result = api.forgetPassword(getApplicationContext(), email, captchaValidate);

                Message msg = codeHandler.obtainMessage();
                // The server status goes straight into what, and an empty server message is
                // replaced by the generic server text. A null result is treated as a network
                // failure and gives -1 with the network text.
                if (result != null) {
                    msg.what = result.getStatus();
                    msg.obj = TextUtils.isEmpty(result.getMsg()) ? getString(R.string.common_bad_server) : result.getMsg();
                } else {
                    msg.what = MSG_CODE_NET_ERROR;
                    msg.obj = getString(R.string.common_bad_net);
                }
                codeHandler.sendMessage(msg);
            }
        });
    }

    private void startEmailCountDown() {
        // The remaining time is the stored end time minus now, e.g. 1,060,000 - 1,045,000 = 15,000
        // ms, so a 15-second timer is built. A stored 0, or 1000 ms or less remaining, builds
        // nothing.
        long countDownEndTime = VpnUtils.getLong(getApplicationContext(), "verify_code_count_down_time_e", 0L);
        long countTime = countDownEndTime != 0 ? (countDownEndTime - System.currentTimeMillis()) : 0;
        if (countTime > 1000) {
            emailCountDown = new ButtonCountDownTimer(getApplicationContext(), emailVerifyButton, getString(R.string.common_retry), countTime);
        }
    }

    private void getPhoneVerifyCode() {
        // The label text carries the "+" shown on screen; it is stripped below.
        phonePrefix = phonePrefixText.getText().toString();
        phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phonePrefix)) {
            phoneVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            phoneVerifyButton.setClickable(true);
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
            return;
        }

        // Removes the sign for the request, e.g. "+44" becomes "44".
        phonePrefix = phonePrefix.replace("+", "");

        // 发送验证码次数
        getCodeCount = VpnUtils.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);
        // true sends a successful captcha close to sendPhoneVerifyCode with the stripped prefix
        // and the phone number.
        showCaptcha(true);
    }

    private void startPhoneCountDown() {
        // Same restore rule as startEmailCountDown, using the phone key and button.
        long countDownEndTime = VpnUtils.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
        long countTime = countDownEndTime != 0 ? (countDownEndTime - System.currentTimeMillis()) : 0;
        if (countTime > 1000) {
            phoneCountDown = new ButtonCountDownTimer(getApplicationContext(), phoneVerifyButton, getString(R.string.common_retry), countTime);
        }
    }

    /**
     * Each branch checks its fields in order. The first failure shows a toast, focuses that field
     * and returns, so no request is sent.
     */
    private void submitResetPassword() {
        if (mode == 0) {
            email = forgetMailEdt.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.login_input_mail_note));
                forgetMailEdt.requestFocus();
                return;
            }

            if (!VpnUtils.isValidEmail(email)) {
                ToastUtil.showBriefToastText(this, getString(R.string.user_regist_input_valid_email));
                forgetMailEdt.requestFocus();
                return;
            }

            // Values are trimmed before checking, so surrounding spaces neither count toward the
            // length nor reach the server.
            verifyCode = emailVerifyCodeEdt.getText().toString().trim();
            password = emailPasswordEdt.getText().toString().trim();
            String password2 = emailPasswordConfirmEdt.getText().toString().trim();

            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_code_input_note));
                emailVerifyCodeEdt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_input_note));
                emailPasswordEdt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password2)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_second_input_note));
                emailPasswordConfirmEdt.requestFocus();
                return;
            }

            // Lengths 6 to 50 are accepted: 5 is rejected, 6 and 50 pass, and 51 is rejected.
            if (password.length() < 6 || password.length() > 50) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
                emailPasswordEdt.requestFocus();
                return;
            }

            if (password2.length() < 6 || password2.length() > 50) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
                emailPasswordConfirmEdt.requestFocus();
                return;
            }

            // Equality is checked last, so a mismatch is reported only after both entries have a
            // valid length.
            if (!password2.equals(password)) {
                ToastUtil.showBriefToastText(this, getString(R.string.user_set_new_pwd_not_consistent));
                emailPasswordConfirmEdt.requestFocus();
                return;
            }
        } else {
            // The phone route has no format check. The prefix still includes "+" here; the
            // background task strips it.
            phonePrefix = phonePrefixText.getText().toString();
            phone  = phoneEdt.getText().toString().trim();
            if (TextUtils.isEmpty(phonePrefix)) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
                phoneEdt.requestFocus();
                return;
            }

            verifyCode = phoneVerifyCodeEdt.getText().toString().trim();
            password = phonePasswordEdt.getText().toString().trim();
            String password2 = phonePasswordConfirmEdt.getText().toString().trim();

            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_code_input_note));
                phoneVerifyCodeEdt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_input_note));
                phonePasswordEdt.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(password2)) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_second_input_note));
                phonePasswordConfirmEdt.requestFocus();
                return;
            }

            if (password.length() < 6 || password.length() > 50) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
                phonePasswordEdt.requestFocus();
                return;
            }

            if (password2.length() < 6 || password2.length() > 50) {
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
                phonePasswordConfirmEdt.requestFocus();
                return;
            }

            if (!password2.equals(password)) {
                ToastUtil.showBriefToastText(this, getString(R.string.user_set_new_pwd_not_consistent));
                phonePasswordConfirmEdt.requestFocus();
                return;
            }
        }

        // Created lazily, like the other request paths, before the progress is shown.
        if (appMessage == null) {
            appMessage = new AppMessageKfjsq();
        }
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData result;
                // mode is read again on the background thread. The email route sends the address
                // with 4, and the phone route sends the prefix and number joined by "-" with 3,
                // e.g. "+44" and "5551234" give "44-5551234".
                if (mode == 0) {
                    result = api.resetPassword(getApplicationContext(), email, 4, verifyCode, password);
                } else {
                    // The stripped prefix is written back to the field, and resetHandler later
                    // saves that value.
                    phonePrefix = phonePrefix.replace("+", "");
                    result = api.resetPassword(getApplicationContext(), phonePrefix + "-" + phone, 3, verifyCode, password);
                }

                Message msg = resetHandler.obtainMessage();
                if (result != null) {
                    msg.what = result.getStatus();
                    msg.obj = TextUtils.isEmpty(result.getMsg()) ? getString(R.string.common_bad_server) : result.getMsg();
                } else {
                    // 256 is not 1, so resetHandler shows the network text.
                    msg.what = 256;
                    msg.obj = getString(R.string.common_bad_net);
                }
                resetHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示人机验证码
     */
    private void showCaptcha(boolean isPhone) {
        Locale locale = LanguageUtil.getLocale(getApplicationContext(), 231);

        // Simplified Chinese is the default. A null locale or the Chinese locale keeps it, Taiwan
        // selects traditional Chinese, English selects US English, and any other locale falls back
        // to simplified Chinese.
        CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
        if (locale != null && !locale.equals(LanguageUtil.CHINESE_LOCALE)) {
            if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_ZH_TW;
            } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
                langType = CaptchaConfiguration.LangType.LANG_EN_US;
            }
        }

        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .languageType(langType)
                .debug(false)
                .listener(new CaptchaListener() {
                    @Override
                    public void onValidate(String s, String s1, String s2) {
                        // Keeps only the second argument as the token. The send methods read it
                        // once onClose reports success.
                        captchaValidate = s1;
                        LogUtil2.log(className, "result=" + s + "  validate=" + s1 + "   msg=" + s2);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        LogUtil2.log(className, "closeType = " + closeType);
                        // Only a success close sends the request. Any other close type re-enables
                        // the button for that route so the user can retry.
                        if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == closeType) {
                            if (isPhone) {
                                sendPhoneVerifyCode(phonePrefix, phone);
                            } else {
                                sendEmailVerifyCode();
                            }
                        } else {
                            if (isPhone) {
                                phoneVerifyButton.setClickable(true);
                            } else {
                                emailVerifyButton.setClickable(true);
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // A captcha error also re-enables the button, so the user can try again.
                        if (isPhone) {
                            phoneVerifyButton.setClickable(true);
                        } else {
                            emailVerifyButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onReady() {

                    }
                }).build(this);
        // A new configuration is built on each call, and validate then shows the captcha.
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Fetches an image code, keeps it in imageCode, decodes its Base64 picture into a Bitmap, and
     * posts that Bitmap to codeHandler under MSG_CODE_SET_IMAGE.
     */
    public void loadCaptchaImage() {
        if (appMessage == null) {
            appMessage = new AppMessageKfjsq();
        }
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<ImageCode> result = api.getImageCode(getApplicationContext());

                Message msg = codeHandler.obtainMessage();
                if (result != null) {
                    // A bitmap is produced only when the status is 1, the body is present, the
                    // Base64 decode returns bytes and BitmapFactory decodes them. Each other case
                    // gets the server text, and a null result gets the network text.
                    if (result.getStatus() == 1 && result.getFields() != null) {
                        imageCode = result.getFields();

                        byte[] data = Base64Util.decode(imageCode.getPicture());
                        if (data != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                msg.what = MSG_CODE_SET_IMAGE;
                                msg.obj = bitmap;
                            } else {
                                msg.what = MSG_CODE_SERVER_ERROR;
                                msg.obj = getString(R.string.common_bad_server);
                            }
                        } else {
                            msg.what = MSG_CODE_SERVER_ERROR;
                            msg.obj = getString(R.string.common_bad_server);
                        }

                    } else {
                        msg.what = MSG_CODE_SERVER_ERROR;
                        msg.obj = getString(R.string.common_bad_server);
                    }
                } else {
                    msg.what = MSG_CODE_NET_ERROR;
                    msg.obj = getString(R.string.common_bad_net);
                }
                codeHandler.sendMessage(msg);
            }
        });
    }



    /**
     * The parameters shadow the fields of the same names. They carry the values from
     * getPhoneVerifyCode, with "+" already removed.
     */
    public void sendPhoneVerifyCode(String phonePrefix, String phone) {
        if (appMessage == null) {
            appMessage = new AppMessageKfjsq();
        }
        appMessage.showProgress(this);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> result = api.sendVerifyCode(getApplicationContext(), phonePrefix, phone, captchaValidate, "PHONE_FORGOTTEN");

                Message msg = codeHandler.obtainMessage();
                if (result != null) {
                    // On success the send count is saved as the earlier value plus one, e.g. 2
                    // becomes 3. what is set to 1 and no text is attached.
                    if (result.getStatus() == 1) {
                        VpnUtils.saveInt(getApplicationContext(), "get_verify_code_num_of_time", getCodeCount + 1);
                        msg.what = 1;
                    } else {
                        // On failure what keeps the 0 from obtainMessage, which codeHandler treats
                        // as failure and shows this text.
                        msg.obj = TextUtils.isEmpty(result.getMsg()) ? getString(R.string.common_bad_server) : result.getMsg();
                    }
                } else {
                    msg.obj = getString(R.string.common_bad_net);
                }
                codeHandler.sendMessage(msg);
            }
        });
    }

}
