/*
 * Shows the user's phone number and links to the change-phone and change-password screens. The
 * number is read from UserSession and formatted by PrefsUtil.formatPhoneNumber before it is shown.
 * In onCreate, views are looked up and filled in initViews before bindClickListeners attaches this
 * activity to them. The number is read again in onResume, and an OK result from a child becomes
 * this screen's result.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 用户手机页面
 */
public class PhoneActivity extends KfjsqBaseActivity implements View.OnClickListener {
	private TextView titleView;
	private LinearLayout backButton;
	private TextView phoneView;
	private RelativeLayout phoneLayout;
	private RelativeLayout modifyPasswordLayout;

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.actionbar_title);
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		phoneLayout = (RelativeLayout) findViewById(R.id.account_phone_rl);
		phoneView = (TextView) findViewById(R.id.account_user_phone);
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.account_modify_password);

		titleView.setText(R.string.ac_e_phone);
		phoneView.setText(PrefsUtil.formatPhoneNumber(UserSession.getInstance().getPhoneAccount(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either ChangePhoneActivity (123) or ChangeKfjsqPasswordActivity (456) returning OK sets
		// this screen's result to OK, so its caller can tell the account changed.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
	}

	@TutorDataInstrumented
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back_btn:
				finish();
				break;

			case R.id.account_phone_rl:
				startActivityIfNeeded(new Intent(this, ChangePhoneActivity.class), 123);
				break;

			case R.id.account_modify_password:
				startActivityIfNeeded(new Intent(this, ChangeKfjsqPasswordActivity.class), 456);
				break;

		}
		// This is reached after every handled or unhandled click, so the back button is tracked
		// too.
		TutorDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_phone_page);

		initViews();

		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so a number changed
		// on ChangePhoneActivity appears once the user comes back.
		phoneView.setText(PrefsUtil.formatPhoneNumber(UserSession.getInstance().getPhoneAccount(this)));
	}
}
