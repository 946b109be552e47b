/*
 * Shows the signed-in user's email, read from UserSession, and opens the change-email and
 * change-password screens. onCreate inflates the layout and calls initViews, which looks up the
 * views and fills in the title and email. Only after that does bindClickListeners attach this
 * activity as the click handler, because it needs the fields initViews sets. onResume reads the
 * email again, and onActivityResult turns a child's OK result into this screen's own result.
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
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

/**
 * 用户邮箱页面
 */
public class KfjsqEmailActivity extends KfjsqBaseActivity implements View.OnClickListener {

	private TextView titleView;
	private LinearLayout backButton;
	private TextView emailView;
	private RelativeLayout mailLayout;
	private RelativeLayout modifyPasswordLayout;

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		mailLayout.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.actionbar_title);
		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
		mailLayout = (RelativeLayout) findViewById(R.id.account_mail_rl);
		emailView = (TextView) findViewById(R.id.account_user_mail);
		modifyPasswordLayout = (RelativeLayout) findViewById(R.id.account_modify_password);

		titleView.setText(R.string.ac_e_mail);
		emailView.setText(UserSession.getInstance().getEmailAccount(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK from either child (123 or 456) marks this
		// screen's result as OK for whatever opened it. Other result codes leave the result as it
		// was.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
	}

	@TutorDataInstrumented
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_back_btn:
				finish();
				break;

			case R.id.account_mail_rl:
				startActivityIfNeeded(new Intent(this, ChangeKfjsqMailActivity.class), 123);
				break;

			case R.id.account_modify_password:
				startActivityIfNeeded(new Intent(this, ChangeKfjsqPasswordActivity.class), 456);
				break;

		}
		// This runs after the switch for every click, including the back button and any view with
		// no matching case.
		TutorDataAutoTrackHelper.trackViewOnClick(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_e_mail);

		initViews();

		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this repeats the value initViews set. After
		// returning from a child screen it picks up a changed email.
		emailView.setText(UserSession.getInstance().getEmailAccount(this));
	}
}
