/*
 * Lets a user replace their bound phone number with a new country prefix and number, confirmed by
 * a captcha and an SMS code. The verify button runs requestVerifyCode, then the captcha dialog,
 * then sendVerifyCode on a background thread, whose result sendCodeHandler handles on the main
 * thread. The bind button runs submitBinding in the background, and bindHandler acts on its
 * result. The fields phonePrefix, phoneNumber and captchaValidate are written on the UI side and
 * read by those background tasks. The countdown end time is kept in preferences so that a new
 * instance of the screen can resume it.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.ImageCode;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.PhonePrefixActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ButtonCountDownTimer;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.List;
import java.util.Locale;

/**
 * 更换绑定手机
 */
public class ChangePhoneActivity extends KfjsqBaseActivity implements View.OnClickListener {

  /**
   * Used to launch PhonePrefixActivity and to recognise its result in onActivityResult.
   */
  private static final int REQUEST_CODE_PHONE_PREFIX = 601;
  //返回按钮
  private LinearLayout backButton;
  private Button verifyButton;
  //国码按钮
  private TextView phonePrefixView;
  private EditText phoneInput;
  private EditText verifyCodeInput;
  private Button bindButton;
  private AppMessageKfjsq progressHelper;
  /**
   * Read from preferences just before the captcha is shown; sendVerifyCode stores this value plus
   * one after each successful send.
   */
  private int sentCodeCount;
  /**
   * Stays null until restoreCountDown finds more than one second left on a saved countdown.
   */
  private ButtonCountDownTimer countDownHelper;
  private TextView titleView;
  private ImageCode imageCode;
  /**
   * Token from the captcha's onValidate callback, passed to the server with the SMS request.
   */
  private String captchaValidate;
  /**
   * Holds the prefix without its "+" once the inputs have been validated.
   */
  private String phonePrefix;
  private String phoneNumber;

  private final Handler sendCodeHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(@NonNull Message msg) {
      // The handler is created during construction, so it is bound to the main thread's looper and
      // may touch views.
      progressHelper.cancelProgress();
      if (msg.what == 1) {
        // Saves an end time 60 seconds ahead, so restoreCountDown computes about 60000 ms
        // remaining and creates the timer.
        VpnUtils.putLong(getApplicationContext(), "verify_code_count_down_time_p", System.currentTimeMillis() + 60000L);
        restoreCountDown();
      } else {
        // The click handler disabled the button, so a failure must enable it again for a retry.
        verifyButton.setClickable(true);
        final String obj = (String) msg.obj;
        ToastUtil.showBriefToastText(getApplicationContext(), obj);
      }
      return false;
    }
  });

  private Handler bindHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      progressHelper.cancelProgress();
      bindButton.setClickable(true);
      // what carries the server status; -1 means no response or an exception.
      switch (msg.what) {
        case -1:
        case 0:
          final String text = (String) msg.obj;
          ToastUtil.showBriefToastText(ChangePhoneActivity.this, text);
          break;

        // A status of 1 means the server accepted the code.
        case 1:
          //如果验证码有效，使已经获取倒计时设置为0
          if (countDownHelper != null && countDownHelper.isRunning()) {
            countDownHelper.cancel();
          }
          //清除倒计时记录
          VpnUtils.putLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
          //User session save phone info
          VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE", phoneNumber);
          // Saved without "+", because initViews adds the "+" back when it shows this prefix.
          VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", phonePrefix);
          // Tells the calling screen that the number was changed.
          setResult(Activity.RESULT_OK);
          finish();
          break;

        // Any other status is shown through the error-toast helper instead of a brief toast.
        default:
          final String text2 = (String) msg.obj;
          VpnUtils.showErrorToast(getApplicationContext(), text2);
          break;
      }
      return true;
    }
  });

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_phone);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops the timer from updating the button after the screen is destroyed; the saved
    // end time remains, so a reopened screen resumes the countdown.
    CountDownTimer timer = countDownHelper;
    if (timer != null) {
      timer.cancel();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_PHONE_PREFIX) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        final String nationPrefix = data.getStringExtra("nation_prefix");
        // The view shows the prefix with a leading "+", which both request paths strip again
        // before use.
        phonePrefixView.setText("+" + nationPrefix);
      }
    }
  }

  private void initViews() {
    backButton = findViewById(R.id.actionbar_back_btn);
    titleView = findViewById(R.id.actionbar_title);
    titleView.setText(R.string.change_phone_page_title);
    backButton.setOnClickListener(this);
    phonePrefixView = findViewById(R.id.id_change_phone_prefix);
    phonePrefixView.setOnClickListener(this);
    final String phonePre;
    // With the empty default, the prefix view keeps its text from the layout.
    phonePre = VpnUtils.getString(getApplicationContext(), "KEY_USER_LOGIN_PHONE_PRE", "");
    if (!TextUtils.isEmpty(phonePre)) {
      phonePrefixView.setText("+" + phonePre);
    }
    View goToPrefix = findViewById(R.id.id_change_go_to_phone_prefix);
    goToPrefix.setOnClickListener(this);
    phoneInput = findViewById(R.id.id_change_et_phone);
    verifyCodeInput = findViewById(R.id.id_change_et_verify_code);
    verifyButton = findViewById(R.id.id_change_get_verify_button);
    verifyButton.setOnClickListener(this);
    bindButton = findViewById(R.id.id_change_btn_binding);
    bindButton.setOnClickListener(this);
    progressHelper = new AppMessageKfjsq();
    // Resumes a countdown that an earlier instance of this screen started.
    restoreCountDown();
  }

  /**
   * 如果需要显示倒计时，则显示
   */
  private void restoreCountDown() {
    long endTime = VpnUtils.getLong(getApplicationContext(), "verify_code_count_down_time_p", 0L);
    // An end time of 0 means no countdown was recorded. Example: an end time 45000 ms ahead gives
    // remaining 45000, so a timer is built for 45000 ms; a past or near end time of at most 1000
    // ms creates no timer.
    final long remaining = endTime != 0L ? endTime - System.currentTimeMillis() : 0L;
    if (remaining > 1000L) {
      countDownHelper = new ButtonCountDownTimer(getApplicationContext(), verifyButton, getString(R.string.common_retry), remaining);
    }
  }

  /**
   * 显示网易易盾验证码
   */
  private void showCaptchaDialog() {
    final Locale locale = LanguageUtil.getLocale(getApplicationContext(), 231);
    // Simplified Chinese is kept for a null locale and for any locale other than Taiwan or
    // English.
    CaptchaConfiguration.LangType langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
    //仅中文，使用默认的中文
    if (locale != null && !locale.equals(LanguageUtil.CHINESE_LOCALE)) {
      if (locale.equals(LanguageUtil.TAIWAN_LOCALE)) {
        langType = CaptchaConfiguration.LangType.LANG_ZH_TW;
      } else if (locale.equals(LanguageUtil.ENGLISH_LOCALE)) {
        langType = CaptchaConfiguration.LangType.LANG_EN_US;
      }
    }
    CaptchaConfiguration captchaConfig;
    captchaConfig = new CaptchaConfiguration.Builder()
        // Captcha ID
        .captchaId("YOUR_CAPTCHA_ID")
        // 语言
        .languageType(langType)
        .debug(false)
        // 回调监听
        .listener(new CaptchaListener() {
          // 验证结果回调
          @Override
          public void onValidate(String result, String validate, String msg) {
            // Kept for sendVerifyCode, which onClose triggers after a successful verification.
            captchaValidate = validate;
            LogUtil2.debug(className, "result=" + result + "  validate=" + validate + "   msg=" + msg);
          }

          // 验证关闭回调
          @Override
          public void onClose(Captcha.CloseType type) {
            LogUtil2.debug(className, "closeType = " + type);
            // Only a close after successful verification sends the SMS request; any other close
            // re-enables the button so the user can try again.
            if (Captcha.CloseType.VERIFY_SUCCESS_CLOSE == type) {
              sendVerifyCode(phonePrefix, phoneNumber);
            } else {
              verifyButton.setClickable(true);
            }
          }

          // 内部验证错误回调
          @Override
          public void onError(int code, final String msg) {
            // Re-enables the button that onClick disabled, because no SMS request follows an
            // error.
            verifyButton.setClickable(true);
          }

          @Override
          public void onReady() {

          }
        }).build(ChangePhoneActivity.this);
    // 创建验证码控制器
    Captcha.getInstance().init(captchaConfig)
        // 显示验证码
        .validate();
  }

  /**
   * 获取短信验证码
   */
  private void requestVerifyCode() {
    // Stored in fields because the captcha callback later reads them to send the SMS.
    phonePrefix = phonePrefixView.getText().toString();
    phoneNumber = phoneInput.getText().toString().trim();
    if (TextUtils.isEmpty(phonePrefix)) {
      // Every early exit re-enables the button that onClick disabled.
      verifyButton.setClickable(true);
      ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
    } else if (TextUtils.isEmpty(phoneNumber)) {
      verifyButton.setClickable(true);
      ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
    } else {
      //replace国码前面的+
      phonePrefix = phonePrefix.replace("+", "");
      // A snapshot of the count; the background send writes this value plus one only on success.
      sentCodeCount = VpnUtils.getInt(getApplicationContext(), "get_verify_code_num_of_time", 0);
      showCaptchaDialog();
    }
  }

  /*
   * submit the verification code to bind the new phone,
   * then refresh the bound account list
   */
  private void submitBinding(final String verifyCode) {
    // The progress indicator is dismissed by bindHandler once the background task reports back.
    progressHelper.showProgress(this);
    BackgroundExecutor.execute(new Runnable() {
      public void run() {
        final Message msg = bindHandler.obtainMessage();
        try {
          final ServerApi servApi = new ServerApi();
          // The account is sent as prefix and number joined by "-". Example: prefix "1" and number
          // "5550100" give "1-5550100".
          final ServerData<Object> servData = servApi.changeAccountWithCode(ChangePhoneActivity.this.getApplicationContext(), phonePrefix + "-" + phoneNumber, verifyCode);
          if (servData != null) {
            if (servData.getStatus() == 1) {
              // After a successful change the bound-account list is fetched again; a failed fetch
              // does not change the status that is reported.
              ServerData<BindList> bindServerData = servApi.getBoundList(getApplicationContext());
              if (bindServerData != null && bindServerData.getStatus() == 1) {
                // The stored account list is replaced only by a non-empty list.
                if (bindServerData.getFields() != null && bindServerData.getFields().getBound() != null && bindServerData.getFields().getBound().size() > 0) {
                  List<Bound> boundList = bindServerData.getFields().getBound();
                  UserSession.getInstance().setAccountList(getApplicationContext(), boundList);
                }
              }
            }
            // The change request's status is forwarded as-is, and an empty server message falls
            // back to the bad-server text.
            msg.what = servData.getStatus();
            if (TextUtils.isEmpty(servData.getMsg())) {
              msg.obj = getString(R.string.common_bad_server);
            } else {
              msg.obj = servData.getMsg();
            }
          } else {
            msg.what = -1;
            msg.obj = getString(R.string.common_bad_net);
          }
        } catch (Exception e) {
          msg.what = -1;
          msg.obj = getString(R.string.common_bad_net);
        }
        // Hands the result to the main thread, where bindHandler updates the UI.
        bindHandler.sendMessage(msg);
      }
    });
  }

  /*
   * get the verification sms from server,
   */
  public void sendVerifyCode(final String phonePrefix, final String phoneNumber) {
    progressHelper.showProgress(this);
    BackgroundExecutor.execute(new Runnable() {
      public void run() {
        final ServerApi serverApi = new ServerApi();
        final ServerData<Object> servData = serverApi.sendVerifyCode(getApplicationContext(), phonePrefix, phoneNumber, captchaValidate, "PHONE_REGISTRY");
        // what stays 0 unless the send succeeds, and sendCodeHandler treats every value other than
        // 1 as a failure.
        final Message msg = sendCodeHandler.obtainMessage();
        if (servData != null) {
          if (servData.getStatus() == 1) {
            // Counts successful sends across sessions, using the snapshot taken in
            // requestVerifyCode.
            VpnUtils.putInt(getApplicationContext(), "get_verify_code_num_of_time", sentCodeCount + 1);
            msg.what = 1;
          } else {
            if (TextUtils.isEmpty(servData.getMsg())) {
              msg.obj = getString(R.string.common_bad_server);
            } else {
              msg.obj = servData.getMsg();
            }
          }
        } else {
          msg.obj = getString(R.string.common_bad_net);
        }
        sendCodeHandler.sendMessage(msg);
      }
    });
  }

  @Override
  @TutorDataInstrumented
  public void onClick(View v) {
    if (v.getId() == R.id.actionbar_back_btn) {
      finish();
    } else if (v.getId() == R.id.id_change_phone_prefix || v.getId() == R.id.id_change_go_to_phone_prefix) {
      final Intent prefixIntent = new Intent(ChangePhoneActivity.this, PhonePrefixActivity.class);
      startActivityIfNeeded(prefixIntent, REQUEST_CODE_PHONE_PREFIX);
    } else if (v.getId() == R.id.id_change_get_verify_button) {
      // Disabled at once to block repeated taps while the captcha and the request are pending.
      verifyButton.setClickable(false);
      // While a countdown is running no new code is requested; the click is still tracked before
      // returning.
      if (countDownHelper != null && countDownHelper.isRunning()) {
        TutorDataAutoTrackHelper.trackViewOnClick(v);
        return;
      }
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      requestVerifyCode();
    } else if (v.getId() == R.id.id_change_btn_binding) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      // The inputs are read again here, so the number typed at bind time is the one submitted.
      phonePrefix = phonePrefixView.getText().toString();
      phoneNumber = phoneInput.getText().toString().trim();
      final String verifyCode = verifyCodeInput.getText().toString().trim();
      if (TextUtils.isEmpty(phonePrefix)) {
        ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_prefix_note);
      } else if (TextUtils.isEmpty(phoneNumber)) {
        ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_phone_note);
      } else if (TextUtils.isEmpty(verifyCode)) {
        ToastUtil.showBriefToastRes(getApplicationContext(), R.string.register_input_verify_note);
      } else {
        //replace国码前面的+
        phonePrefix = phonePrefix.replace("+", "");
        submitBinding(verifyCode);
      }
    }
    // Every click that does not return early reaches this tracking call.
    TutorDataAutoTrackHelper.trackViewOnClick(v);
  }
}
