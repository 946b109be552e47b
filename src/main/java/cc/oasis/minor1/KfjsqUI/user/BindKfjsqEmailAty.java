/*
 * Binds an email address to the current account. If UserSession holds a password, only the email
 * is sent through bindAccount; otherwise the user also types a new password, and bindEmail sends
 * it together with the original mail and password from the intent. submitBinding validates input
 * and calls the server on a worker thread. handler then saves the account locally on success or
 * shows an error. The entry position from the intent decides whether the screen shows a back
 * button and title or a skip link.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class BindKfjsqEmailAty extends KfjsqBaseActivity implements View.OnClickListener {

    private TextView skipView;
    private TextView titleView;
    private Button bindButton;
    private EditText emailEdit;
    private EditText pwdEdit;
    private View backButton;
    /**
     * Existing credentials from the caller, forwarded unchanged to bindEmail when no password is
     * stored.
     */
    public static final String EXTRA_ORIGIN_MAIL = "origin_mail";
    public static final String EXTRA_ORIGIN_PWD = "origin_pwd";
    /**
     * Value 2 shows a back button and title and returns RESULT_OK on success; any other value,
     * including the default 1, shows a skip link instead.
     */
    public static final String EXTRA_BIND_FROM_POSITION = "bind_from_position";

    private String originMail;
    private String originPwd;
    private int fromPosition;
    private AppMessageKfjsq appMessage;
    /**
     * Set in applyIntentState from whether a stored password exists; it chooses both the
     * validation and the server call in submitBinding.
     */
    private boolean hasPassword = false;
    private View safeView;
    /**
     * Kept as fields because handler reads them after the worker thread returns, to save the
     * account and password on success.
     */
    private String email;
    private String pwd;

    /**
     * 提交绑定信息
     */
    private void submitBinding() {
        pwd = pwdEdit.getText().toString().trim();
        email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showBriefToastRes(getApplicationContext(), R.string.user_login_input_email_hint);
            emailEdit.requestFocus();
            return;
        }
        if (!VpnUtils.isEmail(email)) {
            ToastUtil.showBriefToastRes(BindKfjsqEmailAty.this, R.string.user_regist_input_valid_email);
            emailEdit.requestFocus();
            return;
        }

        //1.输入的密码部为空
        //2.密码不能小于6位
        if (!hasPassword) {
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.login_input_pwd_note);
                pwdEdit.requestFocus();
                return;
            }
            if (pwd.length() < 6 || pwd.length() > 50) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.set_new_pwd_valid_pwd_input_note);
                pwdEdit.requestFocus();
                return;
            }
        }


        // Stays disabled until handler re-enables it for every outcome, so a second tap cannot
        // start a parallel request.
        bindButton.setClickable(false);
        appMessage.showProgress(this);
        // 已有密码时只绑定邮箱，否则绑定邮箱的同时设置密码
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData;
                if (hasPassword) {
                    // Type code 4 is the value also reported to analytics below; no nickname or
                    // extra data is sent.
                    serverData = serverApi.bindAccount(getApplicationContext(), email, 4, null, null, null);
                } else {
                    serverData = serverApi.bindEmail(getApplicationContext(), originMail, originPwd, email, pwd);
                }

                Message msg = handler.obtainMessage();
                if (null != serverData) {
                    msg.what = serverData.getStatus();
                    msg.obj = serverData.getMsg();
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 4, serverData.getStatus(), serverData.getMsg());
                } else {
                    // 4097 marks a null response; handler maps it to the bad-network toast.
                    msg.what = 4097;
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), 4, 0, "网络不通");
                }
                handler.sendMessage(msg);
            }
        });
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            bindButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    // Success sets login state 2 and saves the email as the login account; the
                    // password is saved only when it was entered here.
                    UserSession.getInstance().setLoginState(getApplicationContext(), 2);
                    VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT", email);
                    if (!hasPassword) {
                        VpnUtils.putString(getApplicationContext(), "KEY_USER_LOGIN_PASSWORD", pwd);
                    }
                    // Only position 2 gets RESULT_OK; other positions finish without setting a
                    // result here.
                    if (fromPosition == 2) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                case 4097:
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.common_bad_net);
                    break;
                default:
                    VpnUtils.showServerMsg(getApplicationContext(), (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Must run after init, since it configures the views init looked up.
     */
    private void applyIntentState() {
        Intent intent = getIntent();
        originMail = intent.getStringExtra(EXTRA_ORIGIN_MAIL);
        originPwd = intent.getStringExtra(EXTRA_ORIGIN_PWD);
        fromPosition = intent.getIntExtra(EXTRA_BIND_FROM_POSITION, 1);

        if (fromPosition == 2) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            skipView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.bind_email_title));
            safeView.setVisibility(View.INVISIBLE);// 隐藏用来提高安全性的文案
        } else {
            backButton.setVisibility(View.INVISIBLE);
            skipView.setVisibility(View.VISIBLE);
            skipView.setTextColor(ContextCompat.getColor(this, R.color.cl00be99));
            skipView.setText(getString(R.string.bind_mail_skip));
            skipView.setOnClickListener(this);
            titleView.setVisibility(View.INVISIBLE);
            safeView.setVisibility(View.VISIBLE);
        }


        // A non-empty stored password means only the email needs binding, so the password field is
        // hidden.
        String loginPwd = UserSession.getInstance().getUserPass(getApplicationContext());
        if (TextUtils.isEmpty(loginPwd)) {
            hasPassword = false;
            pwdEdit.setVisibility(View.VISIBLE);
        } else {
            hasPassword = true;
            pwdEdit.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        skipView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }


    /**
     * Looks up every view field; onCreate calls it first because bindListeners and
     * applyIntentState use these fields.
     */
    private void init() {
        backButton = findViewById(R.id.actionbar_back_btn);
        skipView = (TextView) findViewById(R.id.action_bar_right);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        safeView = findViewById(R.id.bind_for_safe);
        bindButton = (Button) findViewById(R.id.id_btn_binding);
        emailEdit = (EditText) findViewById(R.id.id_tv_binding_email);
        pwdEdit = (EditText) findViewById(R.id.id_tv_email_pwd);

        appMessage = new AppMessageKfjsq();
        VpnUtils.applyPasswordStyle(pwdEdit);
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip and back both end the screen as cancelled.
            case R.id.action_bar_right:
            case R.id.actionbar_back_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.id_btn_binding:
                submitBinding();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bind_email);
        init();
        bindListeners();

        applyIntentState();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the result cancelled, then leaves the key to super so the press is still handled
        // normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }
}
