/*
 * Shows the signed-in user's account screen, where phone, email and two third-party sign-ins can
 * be bound or unbound, and where the user can log out or go to account removal. Server calls run
 * on BackgroundExecutor and post their status codes to one of three Handlers, which update the
 * views on the main thread. loadBindList fills boundList through bindListHandler, and
 * refreshBindInfo turns boundList into item states and the emailBound and phoneBound flags.
 * showUnbindDialog and unbindAccount later read those flags. Third-party binding first gets an id
 * through UMShareAPI.getPlatformInfo, and authListener then passes that id to bindThirdParty,
 * whose result goes to bindHandler.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.main.TabHomeFragment;
import cc.oasis.minor1.KfjsqUI.main.VipFragment;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AccountItemViewKfjsq;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own View.OnClickListener for the back, logout, unregister, phone and email
 * views, and its own AcItemClickListener for the QQ and WeChat items.
 */
public class AccountActivity extends KfjsqBaseActivity implements View.OnClickListener, AccountItemViewKfjsq.AcItemClickListener {

    /**
     * Both request codes make onActivityResult reload the bind list when the started screen
     * returns RESULT_OK; 0x102 is used for first-time binding and 0x103 for changing an account
     * that is already bound.
     */
    private static final int REQUEST_BIND_PHONE = 0x102;
    private static final int REQUEST_CHANGE_ACCOUNT = 0x103;
    /**
     * Set on the background thread in logout() just before the server call, then read by
     * logoutHandler to decide whether a push alias has to be removed.
     */
    private Long userId;
    private TextView titleView;
    private AccountItemViewKfjsq speedInItem, phoneItem, emailItem, weChatItem, qqItem;
    private Button logoutButton;
    private LinearLayout backButton;
    private AppMessageKfjsq appMessage;
    /**
     * Holds the logout confirmation dialog created in onClick, so that logoutHandler can dismiss
     * it when the server reply arrives.
     */
    private KfjsqCommonDlg dialog;
    /**
     * boundList is filled from the loadBindList result on the main thread and read there by
     * refreshBindInfo.
     */
    private List<Bound> boundList = new ArrayList<>();
    /**
     * Set only by refreshBindInfo from the phone (type 3) and email (type 4) entries;
     * showUnbindDialog and unbindAccount read them to see whether another sign-in method is still
     * left.
     */
    private boolean emailBound = false;
    private boolean phoneBound = false;

    /**
     * Built with the Handler(Callback) constructor while the activity is constructed, so it uses
     * the main looper and its callback can touch views; it receives the status that logout()
     * posts.
     */
    private final Handler logoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed only while it is showing and the activity is still alive, so
            // no dismissal is attempted on a window that is already gone.
            if ((dialog != null && dialog.isShowing()) && !isDestroyed() && !isFinishing()) {
                dialog.dismissWithAnimation();
            }
            switch (msg.what) {
                // Statuses -5, 0 and 1 all end the local session the same way: local login data is
                // cleared and a fresh guestLogin runs. Only -1 keeps the user signed in.
                case -5:
                case 0:
                case 1:
                    // The alias tied to the old user id is removed only for a positive id; the
                    // callback ignores its result.
                    if (userId > 0) {
                        PushAgent pushAgent = PushAgent.getInstance(getApplicationContext());
                        pushAgent.deleteAlias(String.valueOf(userId), "SpeedInId", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {
                            }
                        });
                    }
                    AppDataHelper.clearLoginData(AccountActivity.this);
                    MobclickAgent.onProfileSignOff();
                    // A running VPN service is stopped before the new guest session starts, so no
                    // connection outlives the logged-out account.
                    if (KfjsqApplication.vpnConnected) {
                        V2rayUtils.INSTANCE.stopVService();
                    }
                    // The activity finishes only inside this callback, after the guest session is
                    // stored, and it returns RESULT_OK to its caller.
                    LoginManager.getInstance().guestLogin(AccountActivity.this.getApplicationContext(), true, new LoginManager.LoginCallback() {
                        @Override
                        public void onResult(int status, String msg) {

                            UserSession.getInstance().setAccountList(AccountActivity.this.getApplicationContext(), null);
                            // Statuses 119 and 1 from guestLogin mark the new session as logged in
                            // (1); any other status stores 0. The cached account list is cleared
                            // in both cases.
                            if (status == 119 || status == 1) {
                                UserSession.getInstance().setLoginState(AccountActivity.this.getApplicationContext(), 1);
                            } else {
                                UserSession.getInstance().setLoginState(AccountActivity.this.getApplicationContext(), 0);
                            }
                            appMessage.cancelProgress();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // This runs straight after guestLogin is called, without waiting for its
                    // callback, so the VPN state is already cleared when the callback finishes the
                    // activity.
                    VpnUtils.clearVpnState();

                    // Each static countdown, when present, gets onFinish first so that its
                    // end-of-timer work runs, and is then cancelled so that it does not tick
                    // again.
                    if (TabHomeFragment.discountCountDown != null) {
                        TabHomeFragment.discountCountDown.onFinish();
                        TabHomeFragment.discountCountDown.cancel();
                    }

                    if (VipFragment.cancelCountDownTimer != null) {
                        VipFragment.cancelCountDownTimer.onFinish();
                        VipFragment.cancelCountDownTimer.cancel();
                    }
                    break;
                case -1://失败
                    // In this case obj is always the string that logout() put there.
                    String info = (String) msg.obj;
                    appMessage.cancelProgress();
                    ToastUtil.showBriefToastText(getApplicationContext(), info);
                    break;
                // Any other status only closes the progress view; the session and the activity
                // stay as they are.
                default:
                    appMessage.cancelProgress();
                    break;
            }

            return true;
        }
    });
    /**
     * Listener for getPlatformInfo in authorize(): it shows progress on start, pulls the platform
     * id from the result map on completion, and starts the server bind.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil2.log(className, "----------三方平台 " + share_media + "开始授权----------");
            appMessage.showProgress(AccountActivity.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            LogUtil2.log(className, "----------三方平台 " + share_media + "授权成功----------");
            appMessage.cancelProgress();
            String metadata;
            // QQ and WEIXIN results are keyed by "unionid", and the other accepted medium
            // (FACEBOOK, see authorize) by "uid"; the name always comes from "name".
            if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.WEIXIN) {
                metadata = map.get("unionid");
            } else {
                metadata = map.get("uid");
            }
            String nickName = map.get("name");
            LogUtil2.log(className, "id" + metadata + "nickName" + nickName);
            // With no id no bind request is sent and bindHandler gets no message, so the screen
            // stays as it was.
            if (TextUtils.isEmpty(metadata))
                return;

            //绑定三方账号
            LogUtil2.log(className, "三方平台" + share_media + "获取到的 uid === " + metadata + " nickName === " + nickName);
            bindThirdParty(metadata, AppDataHelper.getShareMediaType(share_media), nickName);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            appMessage.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + share_media + " 授权错误 code = " + i + " 错误 = " + throwable + "----------");
            // The toast is posted to the UI thread; it appears only for WEIXIN when the
            // throwable's message contains "2008", and every other error is only logged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (share_media == SHARE_MEDIA.WEIXIN && throwable != null) {
                        if (throwable.getMessage() != null && throwable.getMessage().contains("2008")) {
                            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.user_auth_err_we_chat));
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            appMessage.cancelProgress();
            LogUtil2.log(className, "----------三方平台 " + share_media + " code = " + i + " 用户授权取消" + "----------");
        }
    };
    //绑定账号
    private final Handler bindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //绑定成功后 刷新绑定信息 并重新获取绑定列表
                    loadBindList();
                    break;
                // The failure dialog names the platform twice by way of bindType, the type of the
                // most recent bindThirdParty call; the dialog closes only through its confirm
                // button.
                case -130:
                    try {
                        KfjsqCommonDlg cannotCancelDlg = new KfjsqCommonDlg(AccountActivity.this);
                        cannotCancelDlg.setTitleText(getString(R.string.ac_bind_fail), false)
                                .setContentText(getString(R.string.ac_bind_fail_note_a) + getString(AppDataHelper.getShareNameResId(bindType)) + getString(R.string.ac_bind_fail_note_b) + getString(AppDataHelper.getShareNameResId(bindType)) + getString(R.string.ac_bind_fail_note_c), true)
                                .setConfirmText(getString(R.string.ac_bind_fial_know))
                                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String s) {
                                        cannotCancelDlg.cancel();
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 4097 is the code the background tasks set when the server gave no response.
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    // For any other status obj carries the server message that was set next to the
                    // status.
                    String msgInfo = (String) msg.obj;
                    VpnUtils.showErrorMessage(getApplicationContext(), msgInfo);
                    break;
            }
            return true;
        }
    });
    /**
     * 执行解绑的授权回调
     */
    private UMAuthListener unbindAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil2.log(className, "+++++++++++三方平台 " + share_media + "开始解除授权+++++++++++");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtil2.log(className, "+++++++++++三方平台 " + share_media + " code = " + i + " 解除授权成功+++++++++++");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LogUtil2.log(className, "----------三方平台 " + share_media + " 解除授权错误 code = " + i + " 错误 = " + throwable + "----------");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LogUtil2.log(className, "+++++++++++三方平台 " + share_media + "取消解除授权+++++++++++");
        }
    };
    /**
     * Gets the result of loadBindList; it always closes the progress that loadBindList opened,
     * whatever the status.
     */
    private final Handler bindListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    // With status 1 but an empty or missing server list, obj is null and the old
                    // boundList entries stay in place before refreshBindInfo runs.
                    if (msg.obj != null) {
                        boundList.clear();
                        boundList.addAll((List<Bound>) msg.obj);
                    }
                    refreshBindInfo();
                    break;
                // Statuses -5 and -12 are passed to showServerStatusErrorWithFlag with true. Other non-1
                // statuses show the server message, and 4097 means no response was received.
                case -5:
                    showServerStatusErrorWithFlag(-5, true);
                    break;
                case -12:
                    showServerStatusErrorWithFlag(-12, true);
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    String msgInfo = (String) msg.obj;
                    VpnUtils.showErrorMessage(getApplicationContext(), msgInfo);
                    break;
            }
            return true;
        }
    });
    /**
     * Set by bindThirdParty and read only by the -130 case in bindHandler.
     */
    private int bindType;

    /**
     * Unbinding goes ahead only when another sign-in method remains; otherwise the dialog offers
     * to bind a phone number instead. Type 2 is the QQ item and type 5 is the WeChat item, as
     * onClickAcItem passes them.
     */
    private void showUnbindDialog(final int type, final Bound bound, final SHARE_MEDIA shareMedia) {
        KfjsqCommonDlg dialog = new KfjsqCommonDlg(AccountActivity.this);
        // 只有还留有其他登录方式时才允许解绑
        boolean cannotUnbind = !(type == 2 && (emailBound || phoneBound || weChatItem.isBound()));
        cannotUnbind = cannotUnbind && !(type == 5 && (emailBound || phoneBound || qqItem.isBound()));
        if (cannotUnbind) {
            dialog.setTitleText(getString(R.string.ac_cannot_unbind), true)
                    .setConfirmText(getString(R.string.common_confirm_a))
                    .setCancelText(getString(R.string.common_cancel))
                    .setCancelClickListener(null)
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String s) {
                            // The user is sent to bind a phone number; REQUEST_BIND_PHONE makes
                            // onActivityResult reload the list on success.
                            Intent intent = new Intent(AccountActivity.this, BindPhoneActivity.class);
                            intent.putExtra("bind_from_position", 2);
                            startActivityIfNeeded(intent, REQUEST_BIND_PHONE);
                        }
                    })
                    .show();
        } else {
            dialog.setTitleText(getString(R.string.ac_confirm_unbind), false)
                    .setContentText(getString(R.string.ac_unbind_note_a) + getString(AppDataHelper.getShareNameResId(type)) + getString(R.string.ac_unbind_note_b), true)
                    .setConfirmText(getString(R.string.ac_ok_unbind))
                    .setCancelText(getString(R.string.ac_cancel_unbind))
                    .setCancelClickListener(null)
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String s) {
                            LogUtil2.log(className, "解除绑定");
                            // The server unbind and the removal of the local authorization are
                            // started together and do not depend on each other.
                            unbindAccount(type, bound);
                            unbindOauth(shareMedia);
                        }
                    })
                    .show();
        }
    }

    /**
     * Only QQ, WEIXIN and FACEBOOK start authorization; for any other medium nothing happens and
     * no progress is shown.
     */
    private void authorize(SHARE_MEDIA shareMedia) {
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, shareMedia, authListener);
        }
    }

    /**
     * Remembers the type for the -130 failure dialog, then sends the bind request off the main
     * thread and posts the server status (or 4097 when there is no response) to bindHandler.
     */
    private void bindThirdParty(final String uid, final int type, final String nickname) {
        this.bindType = type;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> resp = api.bindAccount(getApplicationContext(), uid, type, nickname, null, null);
                Message msg = bindHandler.obtainMessage();
                if (resp != null) {
                    msg.what = resp.getStatus();
                    msg.obj = resp.getMsg();
                } else {
                    msg.what = 4097;
                }
                bindHandler.sendMessage(msg);
            }
        });
    }

    // 获取绑定列表
    private void loadBindList() {
        // Progress opens here and is closed by bindListHandler on every outcome, so each call must
        // reach sendMessage below.
        appMessage.showProgress(AccountActivity.this);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<BindList> resp = api.getBoundList(getApplicationContext());

                Message msg = bindListHandler.obtainMessage();
                if (resp != null) {
                    if (resp.getStatus() == 1) {
                        msg.what = 1;

                        BindList list = resp.getFields();
                        // The server list is cached in UserSession only when it holds at least one
                        // entry.
                        if (list != null && list.getBound() != null && list.getBound().size() > 0) {
                            // 保存绑定列表
                            UserSession.getInstance().setAccountList(getApplicationContext(), list.getBound());
                            // A copy of the new list travels with the message, and the handler
                            // fills boundList from it before it runs refreshBindInfo.
                            msg.obj = new ArrayList<>(list.getBound());
                        }
                    } else {
                        // On a non-1 status the server message goes with it, for the default
                        // branch of bindListHandler to show.
                        msg.what = resp.getStatus();
                        msg.obj = resp.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }

                bindListHandler.sendMessage(msg);
            }
        });
    }

    /**
     * QQ and WeChat start out unbound on every call, so a binding missing from boundList shows as
     * unbound; the phone and email items and their flags change only when boundList has an entry
     * of their type.
     */
    private void refreshBindInfo() {
        qqItem.setBoundInfo(false);
        weChatItem.setBoundInfo(false);
        qqItem.setNickName("");
        weChatItem.setNickName("");

        //我的SpeedIn id---------------------------------
        speedInItem.setRightInfo(String.valueOf(UserSession.getInstance().getUserId(this)));

        // Account types map to items as 3 to phone, 4 to email, 2 to QQ and 5 to WeChat; entries
        // of any other type are skipped.
        if (boundList.size() > 0) {
            for (Bound bound : boundList) {
                int accountType = bound.getAccountType();
                switch (accountType) {
                    case 3:
                        phoneItem.setBound(bound);
                        // A phone or email entry counts as bound only when the account is
                        // non-empty and does not pass isPlaceholderEmail; otherwise the item is
                        // shown unbound, though the entry is still stored on it.
                        if (!TextUtils.isEmpty(bound.getAccount()) && !VpnUtils.isPlaceholderEmail(bound.getAccount())) {
                            phoneBound = true;
                            phoneItem.setRightInfo(getString(R.string.ac_bound));
                            //手机号码脱敏
                            phoneItem.setNickName(VpnUtils.formatPhoneNickname(bound.getAccount()));
                        } else {
                            phoneBound = false;
                            phoneItem.setRightInfo(getString(R.string.ac_unbound));
                        }
                        break;
                    case 4:
                        emailItem.setBound(bound);
                        if (!TextUtils.isEmpty(bound.getAccount()) && !VpnUtils.isPlaceholderEmail(bound.getAccount())) {
                            emailBound = true;
                            emailItem.setRightInfo(getString(R.string.ac_bound));
                            // 设置绑定的邮箱账号
                            emailItem.setNickName(bound.getAccount());
                        } else {
                            emailBound = false;
                            emailItem.setRightInfo(getString(R.string.ac_unbound));
                        }
                        break;
                    case 2:
                        qqItem.setBound(bound);
                        qqItem.setBoundInfo(true);
                        // A bound QQ or WeChat entry with an empty nickname keeps the empty
                        // nickname set at the top of this method.
                        if (!TextUtils.isEmpty(bound.getNickname()))
                            qqItem.setNickName(bound.getNickname());
                        break;
                    case 5:
                        weChatItem.setBound(bound);
                        weChatItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(bound.getNickname())) {
                            weChatItem.setNickName(bound.getNickname());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Phone and email clicks go to onClick, and the QQ and WeChat items report through
     * onClickAcItem; initViews must have run first, or these fields are null.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);

        qqItem.setItemClickListener(this);
        weChatItem.setItemClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        logoutButton = (Button) findViewById(R.id.account_logout);
        // The right-hand action-bar text is made visible and becomes the unregister entry, handled
        // in onClick by its id.
        titleView.setText(R.string.settings_account_number);
        TextView rightBtn1 = (TextView) findViewById(R.id.action_bar_right);
        rightBtn1.setVisibility(View.VISIBLE);
        rightBtn1.setTextColor(getResources().getColor(R.color.cla6ffffff));
        rightBtn1.setText(R.string.settings_account_unregister);
        rightBtn1.setOnClickListener(this);
        speedInItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_speed_in);
        phoneItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_e_phone);
        emailItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_e_mail);
        qqItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_qq);
        weChatItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_we_chat);

        // appMessage is created here and used by loadBindList and every handler, so initViews must
        // run before loadBindList.
        appMessage = new AppMessageKfjsq();
        AnalyticsTracker.trackViewScreen("帐号页面", AccountActivity.class.getName(), "");

        //检查微信登录包
        weChatItem.setVisibility(View.VISIBLE);
        qqItem.setVisibility(View.VISIBLE);

        // An item is hidden when its app is not installed, so the user cannot start an
        // authorization that has no app to handle it.
        boolean isInstallQQ = UMShareAPI.get(getApplicationContext()).isInstall(AccountActivity.this, SHARE_MEDIA.QQ);
        LogUtil2.log(className, "------isInstallQQ------->" + isInstallQQ);
        if (!isInstallQQ) {
            qqItem.setVisibility(View.GONE);
        }

        boolean isInstallWeChat = UMShareAPI.get(getApplicationContext()).isInstall(AccountActivity.this, SHARE_MEDIA.WEIXIN);
        if (!isInstallWeChat) {
            weChatItem.setVisibility(View.GONE);
        }
    }

    // 退出登录
    private void logout() {
        // The progress opened here is closed by logoutHandler; the background task always posts a
        // message, using -1 for both a null response and an exception.
        appMessage.showProgress(AccountActivity.this);
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = logoutHandler.obtainMessage();
                try {
                    // The user id is read before the server logout, so logoutHandler still has it
                    // after clearLoginData.
                    userId = UserSession.getInstance().getUserId(AccountActivity.this);
                    ServerApi api = new ServerApi();
                    ServerData<Object> resp = api.logout(getApplicationContext());
                    if (resp != null) {
                        msg.what = resp.getStatus();
                    } else {
                        msg.what = -1;
                        msg.obj = getString(R.string.common_bad_net);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = getString(R.string.common_bad_net);
                }
                logoutHandler.sendMessage(msg);
            }
        });

        //退出登录的同时退出当前的第三方登录的帐号
        unbindOauth(AppDataHelper.toShareMedia(UserSession.getInstance().getLoginType(getApplicationContext())));
    }

    /**
     * 删除三方授权
     */
    private void unbindOauth(SHARE_MEDIA shareMedia) {
        // As in authorize, only QQ, WEIXIN and FACEBOOK are handled, and other media are ignored.
        if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.FACEBOOK) {
            LogUtil2.log(className, "解绑" + shareMedia);
            UMShareAPI.get(this).deleteOauth(this, shareMedia, unbindAuthListener);
        }
    }

    /**
     * Sends the server unbind for the given type and account and posts the result to bindHandler;
     * if the entry is missing or has no account, it returns at once and posts nothing.
     */
    private void unbindAccount(final int type, final Bound bound) {

        if (bound == null || TextUtils.isEmpty(bound.getAccount())) {
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<Object> resp = api.unbindPlatform(getApplicationContext(), bound.getAccount(), type);
                Message msg = bindHandler.obtainMessage();
                if (resp != null) {
                    //如果是当前登录账号 要重置缓存中的登录类型
                    if (type == UserSession.getInstance().getLoginType(getApplicationContext())) {
                        if (phoneBound) {
                            //phone
                            UserSession.getInstance().setLoginType(getApplicationContext(), 3);
                        } else if (emailBound) {
                            //email
                            UserSession.getInstance().setLoginType(getApplicationContext(), 4);
                        } else if (type == 2 && weChatItem.isBound()) {
                            //wx
                            UserSession.getInstance().setLoginType(getApplicationContext(), 5);
                        } else if (type == 5 && qqItem.isBound()) {
                            //qq
                            UserSession.getInstance().setLoginType(getApplicationContext(), 2);
                        }
                    }
                    // The status is forwarded whether or not the unbind succeeded, so the 1, -130,
                    // 4097 and default cases of bindHandler all apply here.
                    msg.what = resp.getStatus();
                    msg.obj = resp.getMsg();
                } else {
                    msg.what = 4097;
                }

                bindHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.log(className, "onActivityResult request:" + requestCode + ",resultCode:" + resultCode);
        // Results are passed to UMShareAPI first, which it needs to finish authorization flows
        // started from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        //绑定成功
        if ((requestCode == REQUEST_BIND_PHONE || requestCode == REQUEST_CHANGE_ACCOUNT) && resultCode == RESULT_OK) {
            loadBindList();
        }
        // 0x7B is the request code used for AccountUnregisterActivity; when it returns RESULT_OK
        // this screen also closes with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 0x7B) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            // 点击返回
            AccountActivity.this.finish();
        } else if (v.getId() == R.id.action_bar_right) {
            // The result comes back to onActivityResult under 0x7B.
            startActivityIfNeeded(new Intent(getApplicationContext(), AccountUnregisterActivity.class), 0x7B);
        } else if (v.getId() == R.id.account_logout) {
            String mailNote = getString(R.string.account_logout_prompt);
            // vpnConnected takes precedence over netSafe. When neither flag is set, the default
            // prompt is used.
            if (KfjsqApplication.vpnConnected) {
                mailNote = getString(R.string.account_logout_prompt_1);
            } else if (KfjsqApplication.netSafe) {
                mailNote = getString(R.string.account_logout_prompt_2);
            }
            // The dialog is kept in the field so that logoutHandler can dismiss it; logout()
            // starts only after the user confirms.
            dialog = new KfjsqCommonDlg(AccountActivity.this)
                    .setTitleText(mailNote, true)
                    .setConfirmText(getString(R.string.confirm_2))
                    .setCancelText(getString(R.string.cancel_2))
                    .setCancelClickListener(null)
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String s) {
                            logout();
                        }
                    });
            dialog.show();
        } else if (v.getId() == R.id.id_ac_item_e_phone) {
            // A stored entry with a non-empty account opens the change screen, and anything else
            // opens first-time binding; both codes reload the list on success.
            Bound bound = phoneItem.getBound();
            if (bound != null && !TextUtils.isEmpty(bound.getAccount())) {
                //修改绑定手机号码
                Intent intent = new Intent(this, PhoneActivity.class);
                startActivityIfNeeded(intent, REQUEST_CHANGE_ACCOUNT);
            } else {
                //跳转去绑定手机号码
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("bind_from_position", 2);
                startActivityIfNeeded(intent, REQUEST_BIND_PHONE);
            }
        } else if (v.getId() == R.id.id_ac_item_e_mail) {
            Bound bound = emailItem.getBound();
            if (bound != null && !TextUtils.isEmpty(bound.getAccount())) {
                // 获取邮箱账号
                if (VpnUtils.isPlaceholderEmail(bound.getAccount())) {
                    Intent intent = new Intent(this, BindKfjsqEmailAty.class);
                    intent.putExtra("bind_from_position", 2);
                    intent.putExtra("origin_mail", bound.getAccount());
                    intent.putExtra("origin_pwd", "111111");
                    startActivityIfNeeded(intent, REQUEST_BIND_PHONE);
                } else {
                    Intent intent = new Intent(this, KfjsqEmailActivity.class);
                    startActivityIfNeeded(intent, REQUEST_CHANGE_ACCOUNT);
                }
            } else {
                Intent intent = new Intent(this, BindKfjsqEmailAty.class);
                intent.putExtra("bind_from_position", 2);
                intent.putExtra("origin_pwd", "111111");
                startActivityIfNeeded(intent, REQUEST_BIND_PHONE);
            }
        }
        // Every click is reported to click tracking after it is handled, whichever branch ran.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onClickAcItem(View view) {
        // A bound item leads to the unbind dialog with its type (2 for QQ, 5 for WeChat) and
        // stored entry, and an unbound item starts authorization.
        if (view.getId() == R.id.id_ac_item_qq) {
            if (qqItem.isBound()) {
                showUnbindDialog(2, qqItem.getBound(), SHARE_MEDIA.QQ);
            } else {
                authorize(SHARE_MEDIA.QQ);
            }
        } else if (view.getId() == R.id.id_ac_item_we_chat) {
            if (weChatItem.isBound()) {
                showUnbindDialog(5, weChatItem.getBound(), SHARE_MEDIA.WEIXIN);
            } else {
                authorize(SHARE_MEDIA.WEIXIN);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Views must exist before listeners are set. At this point boundList is still empty, so
        // refreshBindInfo only fills in the user id and resets QQ and WeChat until loadBindList
        // returns.
        initViews();
        setListeners();
        refreshBindInfo();
        loadBindList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume uses the cached session accounts, so the items show something before the server
        // list arrives; a later refreshBindInfo call overwrites these texts with the server data.
        String email = UserSession.getInstance().getEmailAccount(AccountActivity.this.getApplicationContext());
        LogUtil2.log(className, "是否已经绑定邮箱 ：" + email);
        if (TextUtils.isEmpty(email)) {
            //没有绑定邮箱
            emailItem.setRightInfo(getString(R.string.ac_unbound));
        } else {
            // A cached email that passes isPlaceholderEmail is shown as unbound, in line with
            // refreshBindInfo.
            if (VpnUtils.isPlaceholderEmail(email)) {
                emailItem.setRightInfo(getString(R.string.ac_unbound));
            } else {
                emailItem.setRightInfo(getString(R.string.ac_bound));
                //设置绑定的邮箱名
                emailItem.setNickName(email);
            }
        }
        //判断是否已经绑定手机号码
        String phone = UserSession.getInstance().getPhoneAccount(AccountActivity.this.getApplicationContext());
        // For the phone only the bound or unbound label is set here; the masked number is set only
        // by refreshBindInfo.
        if (TextUtils.isEmpty(phone)) {
            phoneItem.setRightInfo(getString(R.string.ac_unbound));
        } else {
            phoneItem.setRightInfo(getString(R.string.ac_bound));
        }
    }

    /**
     * onStart and onStop only call the superclass; the bind state is refreshed in onResume and
     * through loadBindList.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
