/*
 * Lets the user finish a password reset. The screen shows the address from the "UserEmailName"
 * extra, and the user types a verify code and a new password twice. initViews wires the views and
 * starts a CountDownHelper on the resend button as soon as the screen opens. A resend click, or a
 * submit that passes every check, shows the shared progressMessage and hands a task to
 * BackgroundExecutor. sendCodeHandler and submitHandler are built with callbacks that hold this
 * activity.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.CountDownHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 输入验证码控制类
 */
public class InputKfjsqVerifyCodeActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private TextView emailNameView;
    Button retrieveCodeButton;
    EditText verifyCodeInput;
    private Button submitCodeButton;
    private EditText newPasswordInput, newPasswordConfirmInput;

    String userEmailName; //邮箱地址

    String verifyCode;
    String newPassword;
    private String newPasswordConfirm;

    AppMessageKfjsq progressMessage; //提示进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verifycode);
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        userEmailName = getIntent().getStringExtra("UserEmailName");
        emailNameView = (TextView) findViewById(R.id.id_tv_email_name);
        retrieveCodeButton = (Button) findViewById(R.id.id_btn_retrieve_verify_code);
        verifyCodeInput = (EditText) findViewById(R.id.id_et_verify_code);
        submitCodeButton = (Button) findViewById(R.id.id_btn_submit_code);
        newPasswordInput = (EditText) findViewById(R.id.id_et_new_pwd_a);
        newPasswordConfirmInput = (EditText) findViewById(R.id.id_et_new_pwd_b);
        ((TextView)findViewById(R.id.actionbar_title)).setText(getString(R.string.user_forget_pwd_set_new));
        emailNameView.setText(userEmailName);

        PrefsUtil.setPasswordHidden(newPasswordInput);
        PrefsUtil.setPasswordHidden(newPasswordConfirmInput);

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        retrieveCodeButton.setOnClickListener(this);
        // Clickability is switched off here, before CountDownHelper takes over the button and
        // starts counting.
        retrieveCodeButton.setClickable(false);
        submitCodeButton.setOnClickListener(this);

        CountDownHelper countDownHelper = CountDownHelper.create(this);
        countDownHelper.bind(retrieveCodeButton, verifyCodeInput);
        countDownHelper.setTexts(getString(R.string.common_retry), getString(R.string.common_retry));
        countDownHelper.start();
    }

    /**
     * 点击事件响应方法
     */
    @TutorDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_retrieve_verify_code:
                sendVerifyCode();
                break;
            case R.id.id_btn_submit_code:
                submitNewPassword();
                break;
            default:
                break;
        }
        // Tracking runs after the switch for every click, including back, which has already called
        // finish() by then.
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(){
        // progressMessage is created lazily and shared by both requests, so whichever request runs
        // first builds it.
        if (progressMessage == null){
            progressMessage = new AppMessageKfjsq();
        }
        progressMessage.showProgress(this);
        BackgroundExecutor.execute(new SendCodeTask(this));
    }

    /**
     * The field initializer runs when the activity is constructed on the main thread, so this
     * Handler uses the main looper and its callback runs there.
     */
    Handler sendCodeHandler = new Handler(new SendCodeHandlerCallback(this));

    /**
     * 提交新密码
     */
    private void submitNewPassword(){
        // Inputs are trimmed before checking, so surrounding spaces count toward no length and
        // reach no request. The checks go in this order: empty fields, code length, password
        // lengths, then the match. The first failure shows a toast, focuses its field and stops.
        verifyCode = verifyCodeInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        newPasswordConfirm = newPasswordConfirmInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_code_input_note));
            verifyCodeInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPassword)){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_input_note));
            newPasswordInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(newPasswordConfirm)){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_pwd_second_input_note));
            newPasswordConfirmInput.requestFocus();
            return;
        }
        // The code must be exactly four characters after trimming; for example, "12345" (five) is
        // rejected. Its characters are not checked to be digits.
        if (verifyCode.length() != 4){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valide_code_input_note));
            verifyCodeInput.requestFocus();
            return;
        }
        // The bounds are inclusive: 6 and 50 characters pass, while 5 or 51 fail. The confirm
        // field gets the same check below, before the two are compared.
        if (newPassword.length() < 6 || newPassword.length() > 50){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
            newPasswordInput.requestFocus();
            return;
        }
        if (newPasswordConfirm.length() < 6 || newPasswordConfirm.length() > 50){
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.set_new_pwd_valid_pwd_input_note));
            newPasswordConfirmInput.requestFocus();
            return;
        }
        // The comparison is case-sensitive and uses the trimmed strings.
        if (!newPasswordConfirm.equals(newPassword)) {
            ToastUtil.showBriefToastText(this, getString(R.string.user_set_new_pwd_not_consistent));
            newPasswordConfirmInput.requestFocus();
            return;
        }
        if (progressMessage == null){
            progressMessage = new AppMessageKfjsq();
        }
        progressMessage.showProgress(this);
        BackgroundExecutor.execute(new SubmitPasswordTask(this));
    }

    /**
     * Built the same way as sendCodeHandler, on the main looper, with a callback holding this
     * activity.
     */
    Handler submitHandler = new Handler(new SubmitPasswordHandlerCallback(this));
}
