/*
 * Lets the user confirm or cancel an authorized login identified by the "tag" and "time" intent
 * extras. onCreate parses the extras and wires the buttons. Pressing login disables the button,
 * shows a progress dialog and runs ServerApi.authorityLogin on BackgroundExecutor. The background
 * task maps the response status to a message code for messageHandler, which dismisses the dialog,
 * re-enables the button, shows a toast for the outcome and closes the activity. The back and
 * cancel buttons simply close the screen.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class AuthorizedLoginActivity extends KfjsqBaseActivity implements View.OnClickListener {
    private String tag = "";
    private long time = 0;
    private Button loginButton;
    private AppMessageKfjsq progressDialog;

    private void requestLogin() {
        // The button stays unclickable until messageHandler runs, so repeated taps cannot start a
        // second request.
        loginButton.setClickable(false);
        progressDialog.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ServerApi api = new ServerApi();
                // This runs off the main thread, and its result reaches the UI only as a
                // messageHandler message.
                ServerData<Object> serverData = api.authorityLogin(getApplicationContext(), tag);
                // Status 1 maps to message 1 (success toast), status -139 maps to 0
                // (qr_code_cancel toast), and any other status, including a null response, maps to
                // -1 (failure toast).
                if (serverData != null && serverData.getStatus() == 1) {
                    messageHandler.sendEmptyMessage(1);
                } else if (serverData != null && serverData.getStatus() == -139) {
                    messageHandler.sendEmptyMessage(0);
                } else {
                    messageHandler.sendEmptyMessage(-1);
                }
            }
        });
    }

    /**
     * Built without an explicit Looper while the activity is being constructed, so messages run on
     * the main thread, where the dialog, button and toasts may be touched.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            progressDialog.cancelProgress();
            loginButton.setClickable(true);
            switch (msg.what) {
                case 1:
                    ToastUtil.showLongToastText(getApplicationContext(), getResources().getString(R.string.authorized_success));
                    break;
                case 0:
                    ToastUtil.showBriefToastText(getApplicationContext(), getResources().getString(R.string.qr_code_cancel));
                    break;
                default:
                    ToastUtil.showBriefToastText(getApplicationContext(), getResources().getString(R.string.authorized_fail));
                    break;
            }
            // The activity closes after every outcome, so each screen makes at most one completed
            // attempt.
            finish();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_login);

        //判断参数
        Intent intent = getIntent();
        // tag is null when the extra is missing, and it is passed as is to authorityLogin.
        tag = intent.getStringExtra("tag");
        String timeStr = intent.getStringExtra("time");
        try {
            // time stays 0 when the extra is missing, empty or not a number. For example, " 42 "
            // is trimmed and parsed to 42. Here the value is only logged.
            if (timeStr != null && timeStr.length() > 0) {
                time = Long.valueOf(timeStr.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil2.info(className, "传递过来的 tag=" + tag + "   time=" + time);

        //界面设置
        TextView tvActionTitle = (TextView) findViewById(R.id.actionbar_title);
        if (tvActionTitle != null) {
            tvActionTitle.setText(R.string.authorized_login);
        }
        ((LinearLayout) findViewById(R.id.actionbar_back_btn)).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.id_btn_login_authorized);
        loginButton.setOnClickListener(this);
        findViewById(R.id.id_btn_login_cancel).setOnClickListener(this);
        // Created last in onCreate; requestLogin depends on it being set before any click can
        // reach it.
        progressDialog = new AppMessageKfjsq();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;

            case R.id.id_btn_login_authorized:
                requestLogin();
                break;

            case R.id.id_btn_login_cancel:
                finish();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }
}
