/*
 * Runs the screen where a signed-in user links a QQ account, a WeChat account or a phone number to
 * their account. Tapping QQ or WeChat asks the share SDK for the user's platform info through
 * authListener. A non-empty id goes to bindThirdParty, whose worker-thread result reaches handler;
 * on status 1, handler chains into loadBindList, and resultHandler then closes the screen with
 * RESULT_OK. Phone binding runs in BindPhoneActivity, and its RESULT_OK closes this screen too.
 * When the screen was opened with position 1, pressing back signs the user out through logout and
 * logoutHandler instead of simply closing.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Map;

/**
 * 第三方账号绑定页面
 */
public class BindActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; its value decides whether back signs the user out (1,
     * also the default when the extra is absent) or only closes the screen.
     */
    public static final String EXTRA_BIND_FROM_POSITION = "bind_from_position";
    private final String logTag = "BindActivity";
    /**
     * Request code for BindPhoneActivity; onActivityResult matches it to close this screen with
     * RESULT_OK after a phone bind succeeds.
     */
    private final static int REQUEST_BIND_PHONE = 901;
    private int fromPosition;
    private AppMessageKfjsq appMessage;
    /**
     * Platform code from the last bindThirdParty call, kept on the activity so handler's -130
     * dialog can still name that platform after the background call returns.
     */
    private int platformType;
    /**
     * Written on the worker thread in logout before the message is sent; logoutHandler reads it to
     * remove the push alias when it is positive.
     */
    private Long pushAlias;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back behaviour never runs for either
        // branch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromPosition == 1) {
                ToastUtil.showBriefToastRes(getApplicationContext(), R.string.new_user_bind_note);
                logout();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        Intent intent = getIntent();
        // A missing extra yields 1, so callers that omit it get the sign-out-on-back behaviour.
        fromPosition = intent.getIntExtra(EXTRA_BIND_FROM_POSITION, 1);
        appMessage = new AppMessageKfjsq();

        // Mirrors onKeyDown so the toolbar back arrow and the hardware back key act the same way.
        View backBtn = findViewById(R.id.actionbar_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                if (fromPosition == 1) {    // 从新用户注册来提示用户必须绑定一种方式
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.new_user_bind_note);
                    logout();
                } else {
                    finish();
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView textTitle = (TextView) findViewById(R.id.actionbar_title);
        AnalyticsTracker.trackViewScreen("绑定页面", BindActivity.class.getName(), "");
        textTitle.setText(getString(R.string.bind_title));

        final RelativeLayout bindWeChat = (RelativeLayout) findViewById(R.id.id_wei_xin);
        final RelativeLayout bindToQQ = (RelativeLayout) findViewById(R.id.id_bind_qq);
        View bindPhone = findViewById(R.id.id_bind_phone);
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(BindActivity.this, BindPhoneActivity.class);
                // Passes fromPosition through under the same key so BindPhoneActivity receives the
                // caller's position too.
                intent.putExtra("bind_from_position", fromPosition);
                // Started with a request code so onActivityResult receives the phone screen's
                // result.
                startActivityIfNeeded(intent, REQUEST_BIND_PHONE);
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Rows whose app is not installed are hidden and get no click listener, so onClick only
        // sees QQ or WeChat taps when that app is present.
        boolean isInstallQQ = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.QQ);
        LogUtil2.debug(logTag, "------isInstallQQ------->" + isInstallQQ);
        if (!isInstallQQ) {
            bindToQQ.setVisibility(View.GONE);
        } else {
            bindToQQ.setOnClickListener(this);
        }

        boolean isWeChatInstall = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.WEIXIN);
        if (!isWeChatInstall) {
            bindWeChat.setVisibility(View.GONE);
        } else {
            bindWeChat.setOnClickListener(this);
        }

    }

    /**
     * Runs on the main thread after logout's worker call and ignores msg.what, so the local
     * sign-out happens whether the server call succeeded, failed or threw. It removes the push
     * alias, clears stored login data, stops the VPN service if connected, starts a guest login,
     * then closes with RESULT_CANCELED.
     */
    private final Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            // pushAlias was set before sendMessage, so it holds the id read on the worker thread;
            // a value of 0 or less skips alias removal.
            if (pushAlias > 0) {
                PushAgent.getInstance(getApplicationContext()).deleteAlias(String.valueOf(pushAlias), "SpeedInId", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            }

            AppDataHelper.clearLoginData(getApplicationContext());
            MobclickAgent.onProfileSignOff();

            // close vpn link
            if (KfjsqApplication.vpnConnected) {
                V2rayUtils.INSTANCE.stopVService();
            }

            LoginManager.getInstance().guestLogin(getApplicationContext(), true, null);
            VpnUtils.clearLoginState();
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
    });

    /**
     * Starts the server logout on a worker thread and, without waiting for it, revokes the current
     * login type's third-party authorization on the UI thread; logoutHandler completes the
     * sign-out.
     */
    private void logout() {
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = logoutHandler.obtainMessage();
                try {
                    pushAlias = UserSession.getInstance().getUserId(getApplicationContext());
                    ServerApi api = new ServerApi();
                    ServerData<Object> serverData = api.logout(getApplicationContext());
                    if (serverData != null) {
                        message.what = serverData.getStatus();
                    } else {
                        // The -1 status and network text mark a null or failed response, though
                        // logoutHandler reads neither.
                        message.what = -1;
                        message.obj = getString(R.string.common_bad_net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = -1;
                    message.obj = getString(R.string.common_bad_net);
                }
                logoutHandler.sendMessage(message);
            }
        });
        // Maps the stored login type to a share platform; unauthorize ignores everything except
        // QQ, WeChat and Facebook, so other login types skip revocation.
        SHARE_MEDIA media = AppDataHelper.toShareMedia(UserSession.getInstance().getLoginType(getApplicationContext()));
        unauthorize(media);
    }


    /**
     * Handles loadBindList's result: status 1 closes with RESULT_OK, -12 and -5 go to the base
     * class's showServerStatusErrorWithFlag, 4097 shows the bad-network toast, and any other
     * status shows the server text carried in msg.obj.
     */
    private final Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case -12:
                    showServerStatusErrorWithFlag(-12, true);
                    break;
                case -5:
                    showServerStatusErrorWithFlag(-5, true);
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    VpnUtils.showServerMsg(getApplicationContext(), (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Handles bindThirdParty's result. Status 1 does not close the screen; it chains into
     * loadBindList so the stored bound-account list is refreshed first, and resultHandler closes
     * afterwards.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    loadBindList();
                    break;
                // Builds a dialog from the ac_bind_fail strings with the platform name from
                // platformType inserted twice; the try block keeps a failure to build or show it
                // from crashing the handler.
                case -130:
                    try {
                        final KfjsqCommonDlg dialog = new KfjsqCommonDlg(BindActivity.this);
                        dialog.setTitleText(getString(R.string.ac_bind_fail),false)
                                .setContentText(getString(R.string.ac_bind_fail_note_a) + getString(AppDataHelper.getShareNameResId(platformType)) + getString(R.string.ac_bind_fail_note_b) + getString(AppDataHelper.getShareNameResId(platformType)) + getString(R.string.ac_bind_fail_note_c),true)
                                .setConfirmText(getString(R.string.ac_bind_fial_know))
                                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String inputMessage) {
                                         dialog.cancel();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    // Every other status shows the server's own message from msg.obj.
                    VpnUtils.showServerMsg(getApplicationContext(), (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Fetches the bound-account list on a worker thread. On status 1 it stores fields.getBound()
     * in UserSession before posting 1 to resultHandler; otherwise it posts the server status and
     * message, or 4097 when no response came back.
     */
    private void loadBindList() {
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<BindList> serverData = serverApi.getBoundList(getApplicationContext());
                Message msg = resultHandler.obtainMessage();
                if (null != serverData) {
                    if (serverData.getStatus() == 1) {
                        msg.what = 1;
                        BindList fields = serverData.getFields();
                        UserSession.getInstance().setAccountList(getApplicationContext(), fields.getBound());
                    } else {
                        msg.what = serverData.getStatus();
                        msg.obj = serverData.getMsg();
                    }
                } else {
                    // 4097 is a local marker for a null response, not a server status; both
                    // handlers turn it into the bad-network toast.
                    msg.what = 4097;
                }
                resultHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the third-party id to the server on a worker thread and posts the status and message
     * to handler. On status 1 it records the platform as the login type and sets login state 3
     * before the UI thread sees the result. Every outcome goes to analytics, with status 0 and a
     * fixed text when no response came back.
     */
    private void bindThirdParty(final String uid, final int platform, final String nickName) {
        // Set on the UI thread before the task starts, so it is already in place when handler
        // builds the -130 dialog.
        platformType = platform;
        appMessage.showProgress(this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<Object> serverData = serverApi.bindAccount(getApplicationContext(), uid, platform, nickName, null, null);
                Message msg = handler.obtainMessage();
                if (null != serverData) {
                    if (serverData.getStatus() == 1) {
                        UserSession.getInstance().setLoginType(getApplicationContext(), platform);
                        UserSession.getInstance().setLoginState(getApplicationContext(), 3);
                    }
                    msg.what = serverData.getStatus();
                    msg.obj = serverData.getMsg();
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), platform, serverData.getStatus(), serverData.getMsg());
                } else {
                    AnalyticsTracker.trackAccountBind(getApplicationContext(), platform, 0, "网络不通");
                    msg.what = 4097;
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.id_bind_qq) {
            authorize(SHARE_MEDIA.QQ);
        } else if (v.getId() == R.id.id_wei_xin) {
            authorize(SHARE_MEDIA.WEIXIN);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only QQ, WeChat and Facebook start the share SDK's platform-info request; any other platform
     * is ignored without feedback.
     */
    private void authorize(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, platform, authListener);
        }
    }

    /**
     * Receives the share SDK's authorization callbacks; onStart shows the progress dialog and each
     * of the other three callbacks cancels it.
     */
    private final UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil2.debug(logTag, "----------三方平台 " + platform + "开始授权----------");
            appMessage.showProgress(BindActivity.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil2.debug(logTag, "----------三方平台 " + platform + "授权成功----------");
            appMessage.cancelProgress();
            String id;
            // QQ and WeChat ids come from "unionid", other platforms from "uid"; e.g. a WeChat
            // result with unionid "abc" binds "abc" under the type code getShareMediaType returns
            // for WeChat.
            if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN) {
                id = data.get("unionid");
            } else {
                id = data.get("uid");
            }
            String nickName = data.get("name");//昵称
            LogUtil2.debug(logTag, "id" + id + "nickName" + nickName);
            // An empty or missing id ends the flow silently, with the progress dialog already
            // cancelled.
            if (!TextUtils.isEmpty(id)) {
                LogUtil2.debug(logTag, "三方平台" + platform + "获取到的 uid === " + id + " nickName === " + nickName);
                bindThirdParty(id, AppDataHelper.getShareMediaType(platform), nickName);
            }
        }

        @Override
        public void onError(final SHARE_MEDIA platform, int errorCode, final Throwable error) {
            appMessage.cancelProgress();
            LogUtil2.debug(logTag, "----------三方平台 " + platform + " 授权错误 code = " + errorCode + " 错误 = " + error + "----------");
            // The toast is posted with runOnUiThread so it is shown from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only WeChat errors whose message contains "2008" get a toast; every other
                    // error is only logged.
                    if (platform == SHARE_MEDIA.WEIXIN && (error != null) && error.getMessage() != null && error.getMessage().contains("2008")) {
                        ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_auth_err_we_chat));
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            appMessage.cancelProgress();
            LogUtil2.debug(logTag, "----------三方平台 " + platform + " code = " + action + " 用户授权取消----------");
        }
    };

    private void unauthorize(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.FACEBOOK) {
            LogUtil2.debug(logTag, "解绑" + platform);
            UMShareAPI.get(this).deleteOauth(this, platform, unauthListener);
        }
    }

    /**
     * Callbacks for deleteOauth during logout; they only log, so the sign-out never waits for or
     * depends on the revocation result.
     */
    private final UMAuthListener unauthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil2.debug(logTag, "+++++++++++三方平台 " + platform + "开始解除授权+++++++++++");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtil2.debug(logTag, "+++++++++++三方平台 " + platform + " code = " + action + " 解除授权成功+++++++++++");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int errorCode, Throwable error) {
            LogUtil2.debug(logTag, "----------三方平台 " + platform + " 解除授权错误 code = " + errorCode + " 错误 = " + error + "----------");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtil2.debug(logTag, "+++++++++++三方平台 " + platform + "取消解除授权+++++++++++");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Hands every result to the share SDK so it can finish QQ and WeChat authorization and
        // call authListener; this runs for all request codes, not just REQUEST_BIND_PHONE.
        UMShareAPI.get(this).onActivityResult(requestCode, responseCode, data);

        // A successful phone bind also closes this screen with RESULT_OK for its own caller.
        if (requestCode == REQUEST_BIND_PHONE && responseCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
