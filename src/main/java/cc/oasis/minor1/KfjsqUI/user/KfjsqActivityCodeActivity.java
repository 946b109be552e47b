/*
 * Lets a logged-in user type an activation code and submit it. Text edits decide whether the
 * submit button responds. A click on it either opens the login screen or hides the keyboard and
 * passes the trimmed code to submitCode. submitCode shows a progress indicator, starts an ad load,
 * builds a parameter map from the session, time and language, and runs ActivityCodeSubmitTask in
 * the background. The handler, built around ActivityCodeHandlerCallback, and resolveErrorMessage
 * are package-visible, so other classes in the package can reach them.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.evtatix.ad.nativead.NativeInAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激活码Activity
 */
public class KfjsqActivityCodeActivity extends KfjsqBaseActivity implements View.OnClickListener, TextWatcher {

	private TextView titleView;// 标题
	private LinearLayout backButton;// 返回

	private EditText codeInput;// 激活码输入行
	private Button submitButton;// 提交按钮

	private ImageView facebookButton;// facebook
	private ImageView twitterButton;// twitter

	/**
	 * Created lazily on the first submission and reused after that, so repeated submissions share
	 * one progress helper.
	 */
	AppMessageKfjsq appMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		initView();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Built when the activity is constructed, so it is bound to the looper of the thread that
	 * creates the activity.
	 */
	Handler handler = new Handler(new ActivityCodeHandlerCallback(this));

	/**
	 * 提交激活码
	 */
	private void submitCode(String paramActiveCode) {
		if (appMessage == null) {
			appMessage = new AppMessageKfjsq();
		}
		appMessage.showProgress(this);
		// 加载广告位 2300
		NativeInAd inAd = new NativeInAd(getApplicationContext());
		List<Integer> pids = new ArrayList<Integer>();
		pids.add(2300);
		inAd.setUnitIdList(pids);
		inAd.loadAd();
		
		// Request parameters for the background task: session user id and token, the code as
		// typed, a fixed "CNY" currency, the current time and the stored language.
		Map<String, Object> submitParams = new HashMap<String, Object>();
		submitParams.put("userId", UserSession.getInstance().getUserId(this));
		submitParams.put("token", UserSession.getInstance().getToken(this));
		submitParams.put("activeSn", paramActiveCode);
		submitParams.put("currency", "CNY");
		submitParams.put("time", AppInfoUtil.getTime());
		submitParams.put("lang", PrefsUtil.getLanguage(this));
		
		// The submission runs off the UI thread; the task gets this activity and the parameter
		// map.
		BackgroundExecutor.execute(new ActivityCodeSubmitTask(this, submitParams));
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.actionbar_title);
		if (titleView != null) {
			titleView.setText(R.string.activity_code);
		}

		backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);// 返回按钮
		codeInput = (EditText) findViewById(R.id.activity_code_et);// 激活码
		submitButton = (Button) findViewById(R.id.activity_code_btn);// 提交按钮

		facebookButton = (ImageView) findViewById(R.id.activity_code_jump_facebook);// facebook
		twitterButton = (ImageView) findViewById(R.id.activity_code_jump_twitter);// twitter
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// This must come after setOnClickListener, because setting a listener makes a view
		// clickable again. The button stays inert until afterTextChanged sees non-empty text.
		submitButton.setClickable(false);
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);

		codeInput.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming makes whitespace-only input count as empty: "  " disables the button, while "ab
		// " (trimmed length 2) enables it.
		String activeCode = codeInput.getText().toString().trim();
		if (activeCode.length() < 1) {
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.shape_round_no_click_button);
		} else {
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.selector_round_green_button);
		}
	}

	@Override
	@TutorDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_btn:// 返回
			finish();
			break;
		case R.id.activity_code_btn:// 确定
			// When the user is not logged in, the code is not sent; the login screen opens
			// instead.
			if (!UserSession.getInstance().isLoggedIn(this)) {
				startActivity(new Intent(this, LoginKfjsqActivity.class));
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the progress indicator appears over the screen.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
				}
				String activeCodeString = codeInput.getText().toString().trim();
				submitCode(activeCodeString);
			}
			break;
		case R.id.activity_code_jump_facebook:// 跳到facebook
			Uri uri1 = Uri.parse("https://www.facebook.com/examplepage/");
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(intent1);
			break;
		case R.id.activity_code_jump_twitter:// 跳到twitter
			Uri uri2 = Uri.parse("https://twitter.com/example_app");
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(intent2);
			break;
		}
		// Click tracking runs after every branch, including ids that match no case.
		TutorDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * 解析错误信息
	 */
	String resolveErrorMessage(int paramErrorCode, String paramErrorMessage) {
		// Starts from the server's message and replaces it only for the listed codes: -1612 and
		// -1613 share one string, -1607 and -1611 share another, and any other code returns
		// paramErrorMessage unchanged.
		String errorMessage = paramErrorMessage;

		switch (paramErrorCode) {
		case -1613:
		case -1612:
			errorMessage = getString(R.string.activity_code_no_extra_code);
			break;
		case -1614:
			errorMessage = getString(R.string.activity_code_already_receive);
			break;
		case -1611:
		case -1607:
			errorMessage = getString(R.string.activity_code_invalid_code);
			break;
		case -1608:
			errorMessage = getString(R.string.activity_code_activity_end);
			break;
		}
		return errorMessage;
	}

}
