/*
 * Lets a signed-in user change their login password. onClick hides the keyboard, trims and
 * validates the old, new and confirmation entries, and passes the old and new values to
 * submitPasswordChange. That method shows a progress dialog and calls the server on a background
 * thread. On success it saves the new password in UserSession and under login keys chosen by the
 * bound-account types, then posts one Message that handler processes on the main thread. onCreate
 * must run initTitle and initViews before bindListeners, because those two find the buttons it
 * attaches to.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Context;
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

import cc.oasis.minor1.KfjsqBaseActivity;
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

import com.umeng.analytics.MobclickAgent;

import java.util.List;

//修改登录密码
public class ChangeKfjsqPasswordActivity extends KfjsqBaseActivity implements View.OnClickListener {
	
	
	 private static String TAG = ChangeKfjsqPasswordActivity.class.getSimpleName();
	    private EditText oldPassEdit, newPassEdit,confirmPassEdit;
		private Button changeButton;
		private LinearLayout backButton;
		
		/**
		 * Filled in onClick. The worker gets the old and new values as final parameters, not by
		 * reading these fields.
		 */
		private String oldPass,newPass,confirmPass;
		private AppMessageKfjsq progress;
		
		  /**
		   * Created on the main thread with no Looper argument, so it uses the main looper.
		   * msg.what is the server status or -1, and msg.obj carries error text for outcomes other
		   * than success.
		   */
		  private Handler handler=new Handler(new Handler.Callback() {
	    	 	  
	    	  @Override
	    	public boolean handleMessage(Message msg) {
	    		  progress.cancelProgress();
	    		  switch (msg.what) {
		              
		              case 1://成功
		            	  setResult(RESULT_OK);
		                  ToastUtil.showLongToastText(getApplicationContext(), getString(R.string.user_set_new_pwd_set_success));
		                  finish();
		                  break;
		              // -12 and -5 are passed to showServerStatusError with the status itself;
		              // msg.obj is not read for them.
		              case -12: {
		            	  showServerStatusError(msg.what);
		            	  break;
		              }
		              case -5:
		            	  showServerStatusError(msg.what);
		            	  break;
		              // -1, 0 and every status not listed above show msg.obj as a brief toast.
		              case -1:
		              case 0:
		              default:
		            	  String error = (String)msg.obj;
		                  ToastUtil.showBriefToastText(getApplicationContext(), error);
		                  break;
		          }
	    		return true;
	    	}
	      });
	      	
	      private void submitPasswordChange(final String oldPass, final String newPass) {
	    	  // Created lazily and reused. It always exists before handler runs, since messages
	    	  // are only sent after showProgress.
	    	  if(progress==null){
	    		  progress=new AppMessageKfjsq();
	    	  }
	    	  progress.showProgress(this);
	    	  BackgroundExecutor.execute(new Runnable() { 
				@Override
				public void run() {
					Message hmg = handler.obtainMessage();
					try {
						ServerApi api = new ServerApi();
		                ServerData<Object> data = api.changePassword(getApplicationContext(),oldPass,newPass);
						if(data != null){
							
							// The status is copied first so that a status other than 1 still
							// reaches the handler. On success msg.obj stays unset because case 1
							// never reads it.
							hmg.what = data.getStatus();
							if (data.getStatus() == 1) {
								UserSession.getInstance().setUserPass(ChangeKfjsqPasswordActivity.this,newPass);
								// Each bound account of type 4 or type 3 updates its own
								// saved-password key. A list holding both types updates both keys,
								// and other types change nothing.
								List<Bound> boundList = UserSession.getInstance().getAccountList(getApplicationContext());
								for(Bound account:boundList){
									if(account.getAccountType()==4){
										VpnUtils.saveString(getApplicationContext(),"KEY_USER_LOGIN_PASSWORD",newPass);
									}else if(account.getAccountType()==3){
										VpnUtils.saveString(getApplicationContext(),"KEY_USER_LOGIN_PHONE_PWD",newPass);
									}
								}
							}else{
								if (TextUtils.isEmpty(data.getMsg())) {
									hmg.obj = getString(R.string.common_bad_server);
								}else{
									hmg.obj = data.getMsg();
					
								}
								
							}
						}else{	
							hmg.what=-1;
							hmg.obj=getString(R.string.common_bad_net);
						}
							
					}catch (Exception e) {
						e.printStackTrace();
						hmg.what=-1;
						hmg.obj=getString(R.string.common_bad_net);
					}
					handler.sendMessage(hmg);
	              
				}
			});
			
	      }

	    private void bindListeners() {
	    	changeButton.setOnClickListener(this);
	        backButton.setOnClickListener(this);
	    }

	    private void initViews() {
	    	
	    	changeButton = (Button) findViewById(R.id.change_pass_btn);
	        oldPassEdit = (EditText) findViewById(R.id.change_old_pass_edt);
	        newPassEdit = (EditText) findViewById(R.id.change_new_pass_edt);
	        confirmPassEdit = (EditText) findViewById(R.id.change_new_pass2_edt);
	        VpnUtils.initPasswordEdit(oldPassEdit);
	        VpnUtils.initPasswordEdit(newPassEdit);
	        VpnUtils.initPasswordEdit(confirmPassEdit);
	        
	    }
	    
	    private void initTitle() {
	    	
	    	// backButton is found here rather than in initViews, so bindListeners needs initTitle
	    	// to have run.
	    	backButton=(LinearLayout) findViewById(R.id.actionbar_back_btn);
            
	    	TextView title = (TextView) findViewById(R.id.actionbar_title);
	        title.setText(getString(R.string.settings_account_modify_pass));
	    	backButton=(LinearLayout) findViewById(R.id.actionbar_back_btn);
		        
	    	}
	    @TutorDataInstrumented
	    @Override
	    public void onClick(View v) {
	    	
	        // Back closes the screen and the change button runs the checks below. trackViewOnClick
	        // runs for every click.
	        if (v.getId() == R.id.actionbar_back_btn){
	        	finish();
	        }else if (v.getId() == R.id.change_pass_btn){
	        	InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            
	            oldPass = oldPassEdit.getText().toString().trim();
	            newPass = newPassEdit.getText().toString().trim();
	            confirmPass = confirmPassEdit.getText().toString().trim();
	            // The else-if chain stops at the first failing check and focuses that field. It
	            // checks emptiness for all three entries, then each trimmed length against 6 to
	            // 50, then equality. For example, old "secret1", new "newpass1" and confirm
	            // "newpass2" pass every length check but fail the last one.
	            if(TextUtils.isEmpty(oldPass)){
	            	ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.user_change_pwd_input_origen));
	            	oldPassEdit.requestFocus();
	            }
	            else if(TextUtils.isEmpty(newPass)){
	            	ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.user_change_pwd_input_new_note));
	            	newPassEdit.requestFocus();
	            }
	            else if(TextUtils.isEmpty(confirmPass)){
	            	ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.user_change_pwd_input_new_second_note));
	            	confirmPassEdit.requestFocus();
	            }
	            else if(oldPass.length()<6||oldPass.length()>50){
	                ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.set_new_pwd_valid_pwd_input_note));
	                oldPassEdit.requestFocus();
	            }
	            else if(newPass.length()<6||newPass.length()>50){
	                ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.set_new_pwd_valid_pwd_input_note));
	                newPassEdit.requestFocus();
	            }
	            else if(confirmPass.length()<6||confirmPass.length()>50){
	                ToastUtil.showBriefToastText(this.getApplicationContext(),getString(R.string.set_new_pwd_valid_pwd_input_note));
	                confirmPassEdit.requestFocus();
	            }
	            else if(!TextUtils.equals(newPass, confirmPass)){
	            	ToastUtil.showBriefToastText(this,getString(R.string.change_pass_input_differ));
	            	confirmPassEdit.requestFocus();	      
	            }
	            else{
	            	// The trimmed values are passed, so the server receives the same strings that
	            	// were validated.
	            	submitPasswordChange(oldPass, newPass);
	            }
	           
	        }
	        TutorDataAutoTrackHelper.trackViewOnClick(v);
	    }
	    
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_change_password);
	        
	        initTitle();
	        
	        initViews();
	        
	        bindListeners();
	        
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	// Runs after the base class has paused.
	    	MobclickAgent.onPause(this);
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	    
	    
	    
}
