/*
 * Takes a new password twice and submits it in the background once both entries match. The
 * verification code and email arrive as intent extras and are kept in package-visible fields,
 * together with newPassword and the handler. SetNewPwdTask receives this activity and can reach
 * them through it. Each edit in either field re-reads both values. Submit is enabled only while
 * both trimmed lengths are between 6 and 50.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class SetNewKfjsqPwdActivity extends KfjsqBaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Read from the "UserEmailName" and "VerifyCode" extras; either one is null if its extra is
	 * absent.
	 */
	String userEmail;
	String verifyCode;

	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	/**
	 * Both fields are assigned only in afterTextChanged. submitNewPassword depends on this, and it
	 * is reachable only after edits have made the button clickable.
	 */
	private String confirmPassword;
	String newPassword;

	private Button submitButton;

	AppMessageKfjsq appMessage;
	Handler handler = new Handler(new SetNewPwdHandlerCallback(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pwd);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			verifyCode = intent.getStringExtra("VerifyCode");
			userEmail = intent.getStringExtra("UserEmailName");
		} else {
			// finish() does not return from this method, so the view setup below still runs.
			finish();
		}

		((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.user_set_new_pwd_title));

		newPasswordInput = (EditText) findViewById(R.id.id_et_set_new_pass_a);
		confirmPasswordInput = (EditText) findViewById(R.id.id_et_set_new_pass_b);
		submitButton = (Button) findViewById(R.id.id_btn_set_new_pwd);

		PrefsUtil.setPasswordHidden(newPasswordInput);
		PrefsUtil.setPasswordHidden(confirmPasswordInput);

		findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
		newPasswordInput.addTextChangedListener(this);
		confirmPasswordInput.addTextChangedListener(this);
		submitButton.setOnClickListener(this);
		// This comes after setOnClickListener, which would otherwise make the button clickable
		// again before any valid input.
		submitButton.setClickable(false);
		submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
	}

	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {
		// Compares the trimmed values, so "abcdef " and "abcdef" count as the same password.
		if (!confirmPassword.equals(newPassword)) {// 两次密码不一致
			ToastUtil.showBriefToastText(this, getString(R.string.user_set_new_pwd_not_consistent));
		} else {
			if (appMessage == null) {
				appMessage = new AppMessageKfjsq();
			}
			appMessage.showProgress(this);

			BackgroundExecutor.execute(new SetNewPwdTask(this));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		newPassword = newPasswordInput.getText().toString().trim();
		confirmPassword = confirmPasswordInput.getText().toString().trim();
		// Example: "abc12" (length 5) disables the button. Two 6-character entries enable it even
		// if they differ; a mismatch is caught only on submit.
		if (newPassword.length() < 6 || newPassword.length() > 50 || confirmPassword.length() < 6 || confirmPassword.length() > 50) {// 不符合要求
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.shape_luncher_unclickable_btn);
		} else {// 符合要求
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.lancher_btn);
		}
	}

	@Override
	@TutorDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_btn:// 返回
			finish();
			break;
		case R.id.id_btn_set_new_pwd:// 提交新密码
			submitNewPassword();
			break;
		}
		// Click tracking runs after every branch of the switch.
		TutorDataAutoTrackHelper.trackViewOnClick(v);
	}
}
