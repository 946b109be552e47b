/*
 * Lets a signed-in user change the email bound to their account. onClick trims and validates the
 * two email fields and the password. submitMailChange then shows a progress dialog and calls the
 * server on a background thread. That worker reads the newMail and password fields, refreshes the
 * stored bound-account list on success, and posts one Message to handler. handler runs on the main
 * thread, closes the dialog, re-enables the OK button and reports the result.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

/**
 * 更改绑定邮箱地址
 */
public class ChangeKfjsqMailActivity extends KfjsqBaseActivity implements View.OnClickListener {

    private LinearLayout backButton;
    private TextView titleView;
    private Button okButton;

    private EditText mailEdit;
    private EditText confirmMailEdit;
    private EditText passwordEdit;


    /**
     * Set by onClick before submitting. The worker thread reads it for the request, and the
     * handler's success case saves it as the login account.
     */
    private String newMail;
    private String confirmMail;
    private String password;

    /**
     * Created lazily on the first submit. handler can rely on it because its only messages are
     * sent after showProgress.
     */
    private AppMessageKfjsq progress;

    /**
     * Built on the main thread with no Looper argument, so it uses the main looper and
     * handleMessage runs on the UI thread even though the message comes from a background thread.
     * msg.what holds the server status, or -1 for a null reply or an exception, and msg.obj holds
     * the text to show.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every outcome ends the request, so the dialog is closed and the OK button disabled
            // in onClick is made clickable again before branching.
            progress.cancelProgress();
            okButton.setClickable(true);
            String toast = "";
            switch (msg.what) {
                case 0:
                case -1:
                    toast = (String)msg.obj;
                    ToastUtil.showBriefToastText(ChangeKfjsqMailActivity.this,toast);
                    break;
                // Status 1 means the change succeeded: the caller gets RESULT_OK and newMail
                // becomes the saved login account before the screen closes. msg.obj is not read
                // here.
                case 1:

                    setResult(RESULT_OK);
                    VpnUtils.saveString(getApplicationContext(), "KEY_USER_LOGIN_ACCOUNT",newMail);
                    toast = getString(R.string.change_mail_success);
                    ToastUtil.showLongToastText(ChangeKfjsqMailActivity.this,toast);
                    finish();
                    break;
                // Any other status, for example -5, shows the server text through
                // VpnUtils.showMessage instead of a toast.
                default:
                    toast = (String)msg.obj;
                    VpnUtils.showMessage(getApplicationContext(),toast);
                    break;
            }
            return true;
        }
    });
    
    private void bindListeners() {
    	backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        
    }

    private void initViews() {
    	backButton=(LinearLayout) findViewById(R.id.actionbar_back_btn);
        titleView=(TextView) findViewById(R.id.actionbar_title);
    	mailEdit = (EditText) findViewById(R.id.change_mail_account1);
        confirmMailEdit = (EditText) findViewById(R.id.change_mail_account2);
        passwordEdit = (EditText) findViewById(R.id.change_mail_pass_et);
        okButton = (Button) findViewById(R.id.change_mail_ok_btn);
        
        VpnUtils.initPasswordEdit(passwordEdit);
    }

    @TutorDataInstrumented
    @Override
    public void onClick(View v) {
        // Each failed check breaks out of the switch, not the method, so trackViewOnClick still
        // records the click. The checks run in order, stop at the first failure and focus that
        // field.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.change_mail_ok_btn:
            	newMail = mailEdit.getText().toString().trim();
            	confirmMail = confirmMailEdit.getText().toString().trim();
            	password = passwordEdit.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.account_change_mail_pass);
                    passwordEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(newMail)) {
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.change_mail_input_one);
                    mailEdit.requestFocus();
                    break;
                }
                if (TextUtils.isEmpty(confirmMail)) {
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.input_mail_second_note);
                    confirmMailEdit.requestFocus();
                    break;
                }
                // The length is counted after trimming. "  abc12 " becomes "abc12", which is 5
                // characters and is rejected; 6 to 50 characters pass.
                if(password.length()<6||password.length()>50){
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.set_new_pwd_valid_pwd_input_note);
                    passwordEdit.requestFocus();
                    break;
                }
                if(!VpnUtils.isEmail(newMail)){
                    ToastUtil.showBriefToastText(this,getString(R.string.change_mail_input_no_mail));
                    mailEdit.requestFocus();
                    break;
                }

                if(!TextUtils.equals(newMail, confirmMail)){
                    ToastUtil.showBriefToastText(this, getString(R.string.change_mail_input_differ));
                    confirmMailEdit.requestFocus();
                    break;
                }
                if(!VpnUtils.isEmail(confirmMail)){
                    ToastUtil.showBriefToastText(this,getString(R.string.change_mail_input_no_mail));
                    confirmMailEdit.requestFocus();
                    break;
                }
                // Submitting the address already on the account is refused before any network
                // call.
                String oldAccount = UserSession.getInstance().getEmailAccount(this);
                if(TextUtils.equals(newMail, oldAccount)||TextUtils.equals(confirmMail, oldAccount)){
                    ToastUtil.showBriefToastText(this,getString(R.string.coupon_err_input_yourself));
                    mailEdit.requestFocus();
                    break;
                }

                // Blocks a second submission while the request runs; handler re-enables the button
                // whatever the result.
                okButton.setClickable(false);
                submitMailChange();
                break;

        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mail);
        initViews();
        bindListeners();  
        initTitle();
    }



    private void submitMailChange() {
        if(progress==null){
            progress=new AppMessageKfjsq();
        }
        progress.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Obtained from handler so it is delivered on the main thread; each run sends
                // exactly one message.
                Message hmg = handler.obtainMessage();
                try {
                    ServerApi api = new ServerApi();
                    ServerData<Object> data = api.changeAccountPassword(getApplicationContext(), password, newMail);
                    if(data!=null){
                    	// On success the bound-account list is fetched again so UserSession holds
                    	// the new email. A failed or empty list leaves the stored list as it was,
                    	// but success is still reported.
                    	if (data.getStatus() == 1) {
    						ServerData<BindList> datas = api.getBoundList(getApplicationContext());
    						if(datas!=null&&datas.getStatus()==1){
                                if (datas.getFields() != null && datas.getFields().getBound()!=null && datas.getFields().getBound().size() >0) {
                                    List<Bound> accountList = datas.getFields().getBound();
                                    UserSession.getInstance().setAccountList(getApplicationContext(), accountList);
                                }
                            }
    					}
    					
    					// A status other than 1 is also passed on. A blank server message is
    					// replaced by the generic server-error text.
    					hmg.what = data.getStatus();
                        if (TextUtils.isEmpty(data.getMsg())) {
                        	hmg.obj = getString(R.string.common_bad_server);
    						 
    					}else{
    						hmg.obj = data.getMsg();
    					
    					}
                    }else{
                        hmg.what= -1;
                        String toast = getString(R.string.common_bad_net);
                        hmg.obj=toast;
                    }
                   
                } catch (Exception e) {
                    hmg.what =-1;
                    String toast = getString(R.string.common_bad_net);
                    hmg.obj=toast;
                }

                handler.sendMessage(hmg);
            }
        });
    }

    /**
     * titleView must already have been found by initViews.
     */
    private void initTitle(){
        titleView.setText(R.string.account_change_mail);

    }
}
