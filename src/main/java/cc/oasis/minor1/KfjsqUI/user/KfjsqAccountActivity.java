/*
 * Shows the logged-in account: the user id, the email binding, and the QQ and WeChat bindings,
 * with actions to bind, unbind and log out. initData fills the items from boundList. It resets QQ
 * and WeChat first, then applies each entry by login type: 2 is QQ, 4 is email, 5 is WeChat.
 * Requests run on BackgroundExecutor or through BindApi, and bindAccountHandler, unbindHandler and
 * bindHandler are built with callbacks that hold this activity. Social authorization goes through
 * UMShareAPI with authListener and unbindAuthListener. progressMessage is created in initView, so
 * initView must run before refreshAccountInfo or requestAccountData.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.R;
import cc.oasis.minor1.bind.BindApi;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AccountItemViewKfjsq;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 账号：绑定qq,微信,邮箱等
 */
public class KfjsqAccountActivity extends KfjsqBaseActivity implements View.OnClickListener,
        AccountItemViewKfjsq.AcItemClickListener {

    private LinearLayout backButton; // back button
    private TextView titleView; // title

    private AccountItemViewKfjsq speedInItem; // Speed In item
    AccountItemViewKfjsq emailItem; // e-mail item
    private AccountItemViewKfjsq qqItem; // qq item
    private AccountItemViewKfjsq weChatItem; // wechat item

    private Button logoutButton; // log out button

    int loginType; // 绑定登陆类型
    private String boundAccount; //绑定账号
    Long boundUserId;

    List<Bound> boundList = new ArrayList<Bound>(); // 绑定列表

    //绑定请求码
    private static final int REQUEST_CODE_BIND = 0x102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(className, "onActivityResult request:" + requestCode + ",resultCode:" + resultCode);
        // Every result goes to UMShareAPI first, because the QQ and WeChat authorization flows
        // need it to deliver their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND && resultCode == RESULT_OK) { // 绑定类型
            refreshAccountInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
        bindItemListeners();
        initData();

        // boundList is still empty when initData runs just above, so that call only sets the
        // defaults and the user id.
        refreshAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String email = UserSession.getInstance().getEmailAccount(getApplicationContext());
        // The email item is checked again on every resume, so a change made on the email screens
        // shows on return. A placeholder address counts as unbound.
        if (PrefsUtil.isPlaceholderEmail(email)) {
            emailItem.setRightInfo(getString(R.string.ac_unbound));
        } else {
            emailItem.setRightInfo(getString(R.string.ac_bound));
            emailItem.setNickName(UserSession.getInstance().getEmailAccount(getApplicationContext()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    KfjsqCommonDlg commonDialog; // commonDialog

    // 初始化数据
    final void initData() {
        // QQ and WeChat are reset to unbound with no nickname before the list is applied, so a
        // platform missing from a new list shows as unbound. The email item is not reset here.
        qqItem.setBoundInfo(false); // 创建时 默认为未绑定
        weChatItem.setBoundInfo(false);

        qqItem.setNickName(""); // 昵称默认为空
        weChatItem.setNickName("");

        speedInItem.setRightInfo(String.valueOf(UserSession.getInstance().getUserId(this))); // 用户id

        // 绑定
        if (boundList.size() > 0) {
            for (Bound bound : boundList) {
                // Types other than 2, 4 and 5 are ignored. When two entries share a type, the
                // later entry overrides the earlier one.
                switch (bound.getLoginType()) {
                    case 2: // 绑定qq
                        qqItem.setBound(bound);
                        qqItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(bound.getNickname())) { // 设置用户昵称
                            qqItem.setNickName(bound.getNickname());
                        }
                        break;
                    case 5: // 绑定微信
                        weChatItem.setBound(bound);
                        weChatItem.setBoundInfo(true);
                        if (!TextUtils.isEmpty(bound.getNickname())) {
                            weChatItem.setNickName(bound.getNickname());
                        }
                        break;
                    case 4: // 邮箱
                        // boundAccount is set only from the email entry. showUnbindDialog returns
                        // early without it, so QQ and WeChat cannot be unbound from this screen
                        // until an email entry has been applied.
                        boundAccount = bound.getAccount();
                        emailItem.setBound(bound);
                        //判断邮箱是否未绑定
                        if (PrefsUtil.isPlaceholderEmail(bound.getAccount())) {
                            emailItem.setRightInfo(getString(R.string.ac_unbound));
                        } else {
                            emailItem.setRightInfo(getString(R.string.ac_bound));
                            emailItem.setNickName(bound.getAccount());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        logoutButton = (Button) findViewById(R.id.account_logout);

        titleView.setText(R.string.settings_account_number);

        speedInItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_speed_in);
        emailItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_e_mail);
        qqItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_qq);
        weChatItem = (AccountItemViewKfjsq) findViewById(R.id.id_ac_item_we_chat);

        progressMessage = new AppMessageKfjsq();

        PrefsUtil.initPrefs();

        weChatItem.setVisibility(View.VISIBLE);
        qqItem.setVisibility(View.VISIBLE);
        //判断是否安装了对应的应用
        boolean isInstallQQ = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.QQ);
        Logger.debug(className, "------isInstallQQ------->" + isInstallQQ);
        boolean isInstallWC = UMShareAPI.get(getApplicationContext()).isInstall(this, SHARE_MEDIA.WEIXIN);
        if (!isInstallQQ) {
            qqItem.setVisibility(View.GONE);
        }
        if (!isInstallWC) {
            weChatItem.setVisibility(View.GONE);
        }

    }

    // bindItem click listeners
    private void bindItemListeners() {
        backButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        emailItem.setOnClickListener(this); //绑定邮箱
        qqItem.setItemClickListener(this);
        weChatItem.setItemClickListener(this);
    }

    // progress meesage
    AppMessageKfjsq progressMessage;

    final void requestAccountData() {
        progressMessage.showProgress(this);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("userId", UserSession.getInstance().getUserId(this));
        m.put("token", UserSession.getInstance().getToken(this));
        m.put("lang", PrefsUtil.getLanguage(this));

        BackgroundExecutor.execute(new AccountDataTask(this, m));

        // 解除平台授权
        unbindPlatform(AppDataHelper.toShareMedia(UserSession.getInstance().getLoginType(getApplicationContext())));
    }

    // 获取平台授权信息
    private void authPlatform(SHARE_MEDIA media) {
        // Only QQ, WeChat and Facebook are authorized, and their platform info goes to
        // authListener. Any other media does nothing.
        if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.FACEBOOK) {
            UMShareAPI.get(this).getPlatformInfo(this, media, authListener);
        }
    }

    // 解绑
    final void unbindPlatform(SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.FACEBOOK) {
            Logger.debug(className, "解绑" + media);
            UMShareAPI.get(this).deleteOauth(this, media, unbindAuthListener);
        }
    }

    // 绑定监听器
    private UMAuthListener authListener = new AuthListenerImpl(this);;

    final void refreshAccountInfo() {
        // Shows progress, then queues RefreshAccountTask. It runs on creation and after a
        // successful email bind.
        progressMessage.showProgress(this);
        BackgroundExecutor.execute(new RefreshAccountTask(this));
    }

    Handler bindAccountHandler = new Handler(new BindAccountHandlerCallback(this));

    // package access to bindAccount
    static void access$6100(KfjsqAccountActivity activity, String account, int platform, String nickName) {
        activity.bindAccount(account, platform, nickName);
    }

    /**
     * http绑定
     *
     * @param account  绑定账号
     * @param platform 绑定类型
     * @param nickName 昵称
     */
    private void bindAccount(String account, int platform, String nickName) {
        // loginType records the platform of the latest bind request.
        loginType = platform;
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("account", account);
        m.put("loginType", platform);
        m.put("nickname", nickName);
        m.put("userId", UserSession.getInstance().getUserId(getApplication()));
        m.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        new BindApi().request(getApplicationContext(), m, bindAccountHandler);
    }

    Handler unbindHandler = new Handler(new UnbindHandlerCallback(this));

    Handler bindHandler = new Handler(new BindHandlerCallback(this));

    //取消绑定提示框
    private void showUnbindDialog(final int type, final Bound bound, final SHARE_MEDIA shareMedia) {
        if (TextUtils.isEmpty(boundAccount)) {//获取账号
            return;
        }

        KfjsqCommonDlg commonDialog = new KfjsqCommonDlg(this);
        // Exactly two bindings plus a placeholder email, such as QQ with the placeholder, shows
        // the cannot-unbind notice. Three bindings, or two with a real email, get the confirm
        // dialog instead.
        if (boundList.size() == 2 && PrefsUtil.isPlaceholderEmail(boundAccount)) {//绑定只有两个且邮箱未绑定时，提示不能取消绑定
            commonDialog.setTitleText(getString(R.string.ac_cannot_unbind), true)
                        .setConfirmText(getString(R.string.common_confirm_a))
                        .setCancelText(getString(R.string.common_cancel))
                        .setCancelClickListener(null)
                        .setSureClickListener(new UnbindConfirmListener(this))
                        .show();
        } else {
            commonDialog.setTitleText(getString(R.string.ac_confirm_unbind), false)
                        .setContentText(
                                getString(R.string.ac_unbind_note_a) + getString(AppDataHelper.getShareNameResId(type)) +
                                        getString(R.string.ac_unbind_note_b), true)
                        .setConfirmText(getString(R.string.ac_ok_unbind))
                        .setCancelText(getString(R.string.ac_cancel_unbind))
                        .setCancelClickListener(null)
                        .setSureClickListener(new UnbindSureListener(this, type, bound, shareMedia))
                        .show();
        }
    }

    private UMAuthListener unbindAuthListener = new UnbindAuthListenerImpl(this);

    // package access to unbindAccount
    static void access$6300(KfjsqAccountActivity activity, int type, Bound bound) {
        activity.unbindAccount(type, bound);
    }

    // 解绑FB/QQ/WECHAT
    private void unbindAccount(int type, Bound bound) {
        // Nothing is sent for a missing binding or an empty account.
        if(bound == null || TextUtils.isEmpty(bound.getAccount())) {
            return;
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("account", bound.getAccount());
        m.put("loginType", type);
        m.put("userId", UserSession.getInstance().getUserId(getApplication()));
        m.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        BackgroundExecutor.execute(new UnbindAccountTask(this, m));
    }

    // 点击事件响应方法
    @TutorDataInstrumented
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_back_btn: // button back
                finish();
                break;
            case R.id.account_logout: // button logout
                String logOutStr = getString(R.string.account_logout_prompt);
                // vpnConnected is checked before netSafe, so when both are set the VPN prompt is
                // shown.
                if (KfjsqApplication.vpnConnected) {
                    logOutStr = getString(R.string.account_logout_prompt_1);
                } else if (KfjsqApplication.netSafe) {
                    logOutStr = getString(R.string.account_logout_prompt_2);
                }
                commonDialog = new KfjsqCommonDlg(this)
                        .setTitleText(logOutStr, true)
                        .setConfirmText(getString(R.string.confirm_2))
                        .setCancelText(getString(R.string.cancel_2))
                        .setCancelClickListener(null)
                        .setSureClickListener(new LogoutConfirmListener(this));
                commonDialog.show();
                break;

            case R.id.id_ac_item_e_mail: // 点击绑定邮件
                Bound emailBound = emailItem.getBound();
                // A click does nothing until an email binding has been loaded into the item.
                if (emailBound != null && !TextUtils.isEmpty(emailBound.getAccount())) {
                    if (PrefsUtil.isPlaceholderEmail(emailBound.getAccount())) { //邮箱未绑定 去绑定邮箱
                        // For a placeholder email, the bind screen opens with the placeholder
                        // address and the fixed password. It is started for a result, so a
                        // RESULT_OK return triggers refreshAccountInfo.
                        Intent intent = new Intent(this, BindKfjsqEmailAty.class);
                        intent.putExtra("bind_from_position", 2);
                        intent.putExtra("origin_mail", emailBound.getAccount());
                        intent.putExtra("origin_pwd", "111111"); //固定密码
                        startActivityForResult(intent, REQUEST_CODE_BIND);
                    } else {//直接跳转去邮箱页面
                        // A real email opens the email page without asking for a result; onResume
                        // updates the item when the user comes back.
                        startActivity(new Intent(this, KfjsqEmailActivity.class));
                    }
                }
                break;

            default:
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onClickAcItem(View v) {//点击绑定
        switch (v.getId()) {
            case R.id.id_ac_item_qq://qq
                // A bound item asks to unbind with its login type (2 for QQ, 5 for WeChat). An
                // unbound item starts platform authorization.
                if (qqItem.isBound()) {//如果qq有绑定
                    showUnbindDialog(2, qqItem.getBound(), SHARE_MEDIA.QQ);
                } else {//没有绑定
                    authPlatform(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.id_ac_item_we_chat://微信
                if (weChatItem.isBound()) {//如果微信有绑定
                    showUnbindDialog(5, weChatItem.getBound(), SHARE_MEDIA.WEIXIN);
                } else {//没有绑定
                    authPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;

            default:
                break;
        }
    }
}
