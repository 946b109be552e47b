/*
 * Hosts three bottom tabs (home, VIP, mine) as fragments that are added once and then switched by
 * show and hide. It also runs the startup work: ad SDK setup, a broadcast receiver for VPN, ad,
 * coupon, download and VIP-expiry actions, update, coupon and subscription checks, and speed
 * tests. Worker threads hand their results to handlers built on the main thread, and those
 * handlers act on the UI. Popups pass through showDialog, which keeps them in dialogMap by key.
 * Queued ones wait until the showing one is closed with a null dialog. A static instance and a
 * static foreground flag let other code reach the activity and defer jump links until it is
 * visible again.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cc.oasis.minor1.AdProcessActivity;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.SubscriptionInfo;
import cc.oasis.minor1.KfjsqEntity.VersionInfo;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.ApkDownloader;
import cc.oasis.minor1.commonKfjsq.util.AppUtil;
import cc.oasis.minor1.commonKfjsq.util.EventReporter;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LinkOpener;
import cc.oasis.minor1.commonKfjsq.util.LogUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedTester;
import cc.oasis.minor1.commonKfjsq.util.ThreadUtil;
import cc.oasis.minor1.commonKfjsq.util.TimeUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtil;
import cc.oasis.minor1.netTest.NetTestRunner;
import cc.oasis.minor1.service.VpnNotifyService;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.BottomNavigation;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.StatusBarUtilKfjsq;
import cc.oasis.minor1.viewKfjsq.SubscriptionFailDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdataDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VersionUpdateProgressDialog;
import cc.oasis.minor1.viewKfjsq.SweetAlert.VipChangeDialog;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.reflect.TypeToken;
import com.evtatix.ad.AdInError;
import com.evtatix.ad.AdInSDK;
import com.evtatix.ad.AdsCache;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInAd;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主页面  带有底部tab切换
 */
public class MainActivityOld extends KfjsqBaseActivity {

    /**
     * Tab indices double as positions in fragments and in the bottom bar; TAB_HOME is 0, matching
     * the order initTabs adds the fragments.
     */
    public static final int TAB_VIP = 1;
    public static final int TAB_MINE = 2;
    public static final int CHILD_PAGE_DEFAULT = 0;
    public static final int CHILD_PAGE_SECOND = 1;
    public static final int TAB_HOME = 0; //首页tab

    private final ArrayList<Fragment> fragments = new ArrayList<>(); //用来装子页对应的Fragment
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * -1 means no tab is shown yet, in which case selectTab has nothing to hide.
     */
    private int currentTab = -1; //当前选中的tab
    /**
     * Set in initTabs to 65 dp converted to pixels; onSlideOffset scales it to move the bottom
     * bar.
     */
    private int tabOffset = 0; //底部tab的偏移量
    private TabHomeFragment homeFragment;
    private TabVipFragment vipFragment;
    private InterstitialInAd interstitialAd;
    private ActionReceiver actionReceiver;
    private BottomNavigation bottomNavigation;
    /**
     * Package-visible so DownloadPermissionListener can create it; downloadHandler updates its
     * progress and dismisses it when the download finishes.
     */
    VersionUpdateProgressDialog progressDialog; //进度对话框
    private ServerData<VersionInfo> versionData; //服务端返回的数据
    /**
     * Written by showVersionDialog and read when the update dialog's sure button is clicked, so
     * the value from the most recent showVersionDialog call decides install versus download.
     */
    private boolean apkExists; //安装包是否已存在并且可以直接安装
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer instance is not wiped by an older one's teardown.
     */
    private static MainActivityOld instance;
    /**
     * Keys are the KEY_* constants. Because this is a HashMap, the order in which waiting dialogs
     * are picked does not follow insertion order.
     */
    private final Map<String, Object> dialogMap = new HashMap<>(); //等待显示及已显示的弹出框
    private static final String KEY_VERSION_UPDATE = "versionUpdate"; //版本更新 key
    private static final String KEY_VERSION_PROGRESS = "versionUpdateProgressBar"; //版本更新进度对话框
    private static final String KEY_NEW_COUPON = "newCoupon"; //新到卡券key
    private static final String KEY_AD_2100 = "2100_Ad"; //开机广告
    private static final String KEY_SUBSCRIPTION = "subscription";//会员订阅失败弹窗
    /**
     * Created with the activity on the main thread. It receives what == 1 after checkVersionUpdate
     * has filled versionData from the server or from the cache.
     */
    private final Handler versionHandler = new Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.debug(tag,"检查更新结果：" + msg.what + "，内容：" + msg.obj);
            if (msg.what == 1) {
                try {
                    // A dialog is shown only with a non-null url. Forced updates (status -1) show
                    // on every check; other statuses are limited by the show_version_dialog
                    // timestamp.
                    if ((versionData != null) && (versionData.getFields() != null) && (versionData.getFields().getUrl() != null)) {
                        if (versionData.getStatus() == -1) { //强制更新
                            checkVersion(versionData,2326);
                        } else { //普通更新
                            long versionShowTime = PrefsUtil.getLong(getApplicationContext(), "show_version_dialog", 0);
                            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. For example, with the last
                            // show at time T, a check at T + 47 h is skipped, while one at T + 48
                            // h shows and stores the new time first.
                            long interval = 2 * 24 * 60 * 60 * 1000; //两天展示一次 状态为 -1 时不做限制
                            if ((System.currentTimeMillis() - versionShowTime) >= interval) {
                                LogUtil.debug(tag,"检查更新  serviceData = " + versionData);
                                PrefsUtil.putLong(getApplicationContext(), "show_version_dialog", System.currentTimeMillis());
                                checkVersion(versionData,2326);
                            }
                        }
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    });
    //apk下载器
    ApkDownloader apkDownloader;
    //是否显示消息小红点
    private boolean active;
    private boolean badgeHidden;
    /**
     * Progress indicator for a coupon redemption in flight; couponHandler cancels it when the
     * server result arrives.
     */
    private AppMessageKfjsq couponProgress;

    //会员订阅状态检查结果
    private final Handler subscriptionHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // what 1 arrives when the subscription status is CHARGE_FAIL. The failure dialog is
            // shown at once instead of being queued, and closing it removes its key so the next
            // waiting dialog can appear.
            if (msg.what == 1) { //扣费失败
                SubscriptionFailDialog failDialog = new SubscriptionFailDialog(MainActivityOld.this);
                failDialog.setCallback(new SubscriptionFailDialog.Callback() {
                    @Override
                    public void close() {
                        showDialog(KEY_SUBSCRIPTION, null, false);
                    }
                });
                EventReporter.reportShow(getApplicationContext(), "支付失败");
                showDialog(KEY_SUBSCRIPTION, failDialog, true);
            } else {
                // Any other result only removes the subscription key, which also gives a waiting
                // dialog its turn.
                showDialog(KEY_SUBSCRIPTION, null, false);
            }
            return false;
        }
    });

    //卡券兑换结果
    private final Handler couponHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (couponProgress != null) {
                couponProgress.cancelProgress();
            }
            // The coupon key is removed before the outcome is examined, so the next queued dialog
            // shows whatever the result was.
            showDialog(KEY_NEW_COUPON, null, false);
            switch (msg.what) {
                // Status -5 is ignored without a message; any status not listed shows the server's
                // message string from msg.obj.
                case -5:
                    break;
                case 256: //没有网络
                    ToastUtil.showError(KfjsqApplication.getInstance(),
                            KfjsqApplication.getInstance().getString(R.string.common_bad_net));
                    break;
                case 0:
                    ToastUtil.showError(KfjsqApplication.getInstance(),
                            KfjsqApplication.getInstance().getString(R.string.common_bad_server));
                    break;
                case 1: //兑换成功
                    // On success the user identity is refreshed. msg.obj holds the Coupon here
                    // rather than a string, so it is not displayed.
                    new ServerApi().refreshUserIdentity(1, KfjsqApplication.getInstance(), null);
                    ToastUtil.showSuccess(KfjsqApplication.getInstance(),
                            KfjsqApplication.getInstance().getString(R.string.coupon_exchanged_success));
                    break;
                default:
                    PrefsUtil.showMessage(KfjsqApplication.getInstance(), (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * 可以判断广告
     */
    private void showAdOnReturn(){
        LogUtil.debug(tag,"又回到前台，可以判断广告");
        try {
            if (UserSession.getInstance().isVip(getApplicationContext()) && KfjsqApplication.isVpnOn) { //为vip 并且当前已开启了代理
                if((System.currentTimeMillis() - KfjsqApplication.backgroundTime) < (10 * 60 * 1000)){ //没过去10分钟
                    homeFragment.onBackToFront(false,true);
                }else{
                    homeFragment.onBackToFront(false,false);
                }
            } else {
                if ((System.currentTimeMillis() - KfjsqApplication.backgroundTime) > (60 * 1000)) {
                    Intent actionIntent = new Intent(getApplicationContext(), AdProcessActivity.class);
                    startActivity(actionIntent);
                }
            }
        }catch (Exception ex){
            LogUtil.debug(tag,"展示广告失败");
        }
    }

    /**
     * Runs 2.5 s after creation on the main looper. launchFlag is reset before the interstitial
     * loads, so a single flag value triggers one load; the startup event is reported while
     * startupCheckDone is false.
     */
    private void scheduleStartChecks() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (KfjsqApplication.launchFlag == 119) {
                    KfjsqApplication.launchFlag = 0;
                    loadInterstitialAd();
                }
                if (!KfjsqApplication.startupCheckDone) {
                    EventReporter.reportStartup(getApplicationContext());
                }
            }
        }, 2500);
    }

    /**
     * 检查新到卡券的状态
     */
    private void checkNewCoupon(){
        LogUtil.debug(tag,"000000000000000000   新到卡券检查 ");
        CouponChecker couponChecker = new CouponChecker();
        couponChecker.check(getApplicationContext(), "新到卡券检查");
    }

    /**
     * Opens a link parked in KfjsqApplication.pendingLink 2 s after creation. The field is cleared
     * before opening so the same link is not handled twice.
     */
    private void handlePendingShareUrl() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(KfjsqApplication.pendingLink)) {
                    String link = KfjsqApplication.pendingLink;
                    KfjsqApplication.pendingLink = "";
                    LinkOpener.open(getApplicationContext(), link);
                }
            }
        }, 2000);
    }

    /**
     * 展示版本更新对话框
     *
     * @param updateMode      -1 强制更新   1  版本更新
     * @param versionShowName 服务器获取到的最新版本名
     * @param url             跳转链接
     * @param versionUpdate   版本更新的内容
     */
    private void showVersionDialog(int updateMode, String versionShowName, String url, String versionUpdate) {
        //端上的版本名称
        String clientVersionName = AppUtil.getVersionName(getApplicationContext());
        //两个版本名称进行比较
        if (!TextUtils.equals(clientVersionName, versionShowName)) { //判断版本名称
            //是否存在apk
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            // The local APK is looked up in the external storage root by the last path segment of
            // url; a url ending in /dl/app.apk maps to the file app.apk there.
            File sdPath = Environment.getExternalStorageDirectory();
            File fileApk = new File(sdPath, fileName);
            apkExists = fileApk.exists();
            //是否需要重新下载
            if (apkExists) {
                /**
                 * 再次判断如果该更新版本已经安装 则也需要重新下载
                 */
                long tempLenth = ApkDownloader.getApkLength(getApplicationContext());
                // A file on disk counts as installable only if its length equals the length
                // ApkDownloader recorded. Any mismatch, such as a partial or different download,
                // falls back to downloading again.
                long fileLenth = fileApk.length();
                if (fileLenth != tempLenth) {
                    apkExists = false;
                }
                // If the recorded install time is later than the file's modification time, this
                // download was already installed, so it is not offered again.
                long installTime = ApkDownloader.getInstallTime(getApplicationContext());
                long apkDownloadTime = fileApk.lastModified();
                LogUtil.debug(tag, "两个时间相比较 installTime=" + installTime + "  apkDownloadTime=" + apkDownloadTime);
                if (installTime > apkDownloadTime) { //下载后已经安装过
                    apkExists = false;
                }
            }

            // Final copy so the anonymous listener below can hand the file to the installer.
            final File path = fileApk;
            //弹出Dialog
            VersionUpdataDialog versionUpdataDialog = new VersionUpdataDialog(this).setDialogModel(VersionUpdataDialog.DialogType.NewVersion).setUpdateMode(updateMode).setContentText(versionUpdate).isExist(apkExists)
                    .setNewVersionClickListener(new VersionUpdataDialog.onNewVersionClickListener() {
                        @Override
                        public void onExit() {
                            LogUtil.debug(tag, "onExit  稍后提醒 被点击");
                            finish();
                        }

                        @Override
                        public void onLater() {
                            // Reports the click and removes the update key, which lets the next
                            // waiting dialog show.
                            EventReporter.reportClick(
                                    getApplicationContext(),
                                    "更新提醒",
                                    "稍后提醒"
                            );
                            LogUtil.debug(tag, "onLater  稍后提醒 被点击");
                            showDialog(KEY_VERSION_UPDATE, null, false);
                        }

                        @Override
                        public void onSure() {
                            EventReporter.reportClick(
                                    getApplicationContext(),
                                    "更新提醒",
                                    "立即更新"
                            );
                            LogUtil.debug(tag, "onSure  稍后提醒 被点击");

                            // Only http or https URLs ending in apk (case-insensitive) are
                            // downloaded; any other URL is opened as a link and the update key is
                            // removed.
                            try {
                                //检查apk是否存在是否下载完成
                                /**
                                 * 判断外安装包是否存在 存在则直接安装
                                 */
                                if (apkExists) {
                                    // A valid local APK is installed directly. In forced mode the
                                    // VPN is stopped and the activity finishes after the installer
                                    // starts.
                                    showDialog(KEY_VERSION_UPDATE, null, false);
                                    startActivity(ApkDownloader.getInstallIntent(MainActivityOld.this, path));
                                    if (updateMode == -1) {
                                        VpnUtil.stopVpn(getApplicationContext());
                                        finish();
                                    }
                                } else {
                                    /**
                                     * 判断当前地址是否是apk进行下载
                                     */
                                    if ((url != null) &&
                                            url.toLowerCase().startsWith("http") &&
                                            url.toLowerCase().endsWith("apk")
                                    ) {
                                        // Forced mode dismisses and drops the dialog through
                                        // dismissDialog. Normal mode only removes the key through
                                        // showDialog, so the next queued dialog can show.
                                        if (updateMode == -1) {
                                            dismissDialog(KEY_VERSION_UPDATE);
                                        } else {
                                            showDialog(KEY_VERSION_UPDATE, null, false);
                                        }
                                        /**
                                         * 下载前需要先申请存储权限
                                         */
                                        downloadApk(updateMode, url, versionShowName, "");
                                    } else {
                                        //如果不是apk地址 直接打开链接
                                        LinkOpener.open(MainActivityOld.this, url);
                                        showDialog(KEY_VERSION_UPDATE, null, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void toBrowser(int updateMode) {
                            // The updateMode used below is this method's own parameter from the
                            // dialog, which shadows the outer updateMode. The url is opened with
                            // ACTION_VIEW.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            startActivity(intent);
                            if (updateMode == -1) {
                                VpnUtil.stopVpn(getApplicationContext());
                                finish();
                            }
                        }

                        @Override
                        public void onIgnore() {
                            LogUtil.debug(tag, "onSure  稍后提醒 被点击");
                        }
                    });

            //防止Activity在关闭的情况下弹出
            if (!isFinishing()) {
                // Queued with isShowProgress false, so it appears now only when dialogMap is
                // empty; otherwise it waits until earlier dialogs are closed.
                try {
                    EventReporter.reportShow(getApplicationContext(), "更新提醒");
                    showDialog(KEY_VERSION_UPDATE, versionUpdataDialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onCreate before the native ad loads and before the delayed interstitial load.
     * The ad server URL switches to the test one when LogUtil reports debug mode.
     */
    private void initAds() {
        String channel = AppUtil.getChannel(getApplicationContext());
        AdInSDK.init(getApplicationContext(), "INTERNATIONAL", channel);
        AdInSDK.setDebug(false);
        AdInSDK.setServerUrl(LogUtil.isDebug() ? UserSession.TEST_AD_SERVER_URL : UserSession.AD_SERVER_URL);
        AdsCache.getInstance().setUserId(UserSession.getInstance().getUserId(getApplicationContext()));
        AdsCache.getInstance().setToken(UserSession.getInstance().getToken(getApplicationContext()));
    }

    /**
     * Initialises the attribution SDK with this activity as context, starts it, and reports the
     * install event.
     */
    private void initAppsFlyer() {
        attribution.AppsFlyerInitListener conversionDataListener =
                new attribution.AppsFlyerInitListener();
        AppsFlyerLib.getInstance().setAppId("YOUR_APPSFLYER_APP_ID");
        AppsFlyerLib.getInstance().init(
                "YOUR_APPSFLYER_DEV_KEY",
                conversionDataListener,
                MainActivityOld.this
        );
        AppsFlyerLib.getInstance().start(MainActivityOld.this);
        EventReporter.reportInstall(getApplicationContext());
    }

    /**
     * AppsFlyer starts only when both the first_start and apps_flyer_switch prefs equal 1. Under
     * delayed activation it also needs KfjsqApplication.activated, which onResume sets two hours
     * after install; this check runs only from onCreate.
     */
    private void maybeInitAppsFlyer() {
        int firstStart = PrefsUtil.getInt(getApplicationContext(), "first_start", 0);
        int appsFlyerSwitch = PrefsUtil.getInt(getApplicationContext(), "apps_flyer_switch", 0);
        if ((firstStart == 1) && (appsFlyerSwitch == 1)) {
            if (KfjsqApplication.delayedActivation) {
                if (KfjsqApplication.activated) {
                    initAppsFlyer();
                }
            } else {
                initAppsFlyer();
            }
        }
    }

    //初始化选择tab
    private void initTabs(){
        //计算tab偏移量
        tabOffset = AppUtil.dp2px(getApplicationContext(), 65.0F);
        //拿到下边tab
        bottomNavigation = findViewById(R.id.bottomNavigationView_2);

        //三个tab 对应fragment
        homeFragment = TabHomeFragment.newInstance();
        // vipFragment is kept in a field because switchTab calls showPage on it; mineFragment is
        // reachable only through the list.
        vipFragment = TabVipFragment.newInstance(false);
        TabMineFragment mineFragment = TabMineFragment.newInstance();

        //放入集合
        fragments.add(homeFragment);
        fragments.add(vipFragment);
        fragments.add(mineFragment);

        //显示
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // All three fragments are added in one transaction with only index 0 visible. Later tab
        // switches only show and hide them and do not recreate them.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment tFragment = fragments.get(i);
            transaction.add(R.id.main_frame, tFragment);
            if (i == 0) { //默认是0
                transaction.show(tFragment);
            } else {
                transaction.hide(tFragment);
            }
        }
        // commitAllowingStateLoss lets the commit run even after the state was saved, at the cost
        // of that change not being restored.
        transaction.commitAllowingStateLoss();
        // currentTab must match the visible fragment so that selectTab hides the right one on the
        // next switch.
        currentTab = TAB_HOME;

        //设置监听
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigation.SelectedListener() {
            @Override
            public void onItemSelected(int id) {
                LogUtil.debug(tag, "被点击的 tab " + id);
                selectTab(id);
            }
        });
    }

    /**
     * Registered with RECEIVER_NOT_EXPORTED, so apps other than this one cannot send these actions
     * to it; onDestroy unregisters it.
     */
    private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.oasis.minor1.main.start_vpn");//开启vpn
        filter.addAction("cc.oasis.minor1.main.start_vpn_tes_page");//开启vpn 跳转测速页面
        filter.addAction("cc.oasis.minor1.main.stop_vpn");//关闭vpn
        filter.addAction("cc.oasis.minor1.msg_count"); //消息未读数量
        filter.addAction("refresh.ad.now");//刷新广告
        filter.addAction("cc.oasis.minor1.back.front");//回到前台
        filter.addAction("cc.oasis.minor1.main.update_lines");//更新线路
        filter.addAction("cc.oasis.minor1.changer_net_safe_action"); //切换网络安全状态
        filter.addAction("cc.oasis.minor1.new.user"); //新到卡券
        filter.addAction("cc.oasis.minor1.down.file"); //下载apk
        filter.addAction("cc.oasis.minor1.refresh.vip");//会员过期提醒
        actionReceiver = new ActionReceiver();
        //动态注册广播
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //启动vpn后台通知服务
    private void startVpnNotifyService(){
        // Starts unless the notification_use_switch pref is false (default true). On Android O and
        // later startForegroundService is used, which obliges the service to call startForeground
        // soon after it starts.
        boolean notifySwitch = PrefsUtil.getBoolean(getApplicationContext(),"notification_use_switch",true);
        if (notifySwitch) {
            LogUtil.debug(tag, "==========VpnNotifyService onStartCommand");
            Intent intent = new Intent(getApplicationContext(), VpnNotifyService.class);
            intent.putExtra("cmd", "startVpn");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    //加载vip按钮广告
    private void loadNativeAd(){
        // Requests a single native ad unit; the listener puts the first image of the result on the
        // VIP tab button.
        List<Integer> mNativeAdTypeArray = new ArrayList<Integer>();
        mNativeAdTypeArray.add(1910);
        NativeInAd nativeAd = new NativeInAd(this);
        nativeAd.setUnitIdList(mNativeAdTypeArray);
        nativeAd.setAdListener(createNativeListener());
        nativeAd.loadAd();
    }

    /**
     * 跳转对应页面并设置有无参数
     * @param jumpPage
     */
    private void handleJumpPage(String jumpPage){
        LogUtil.debug(tag,"========jumpPage=" + jumpPage);
        if ("speedin://home".equalsIgnoreCase(jumpPage)) {
            switchTab(0,0,0,false);
        } else if ("speedin://lines".equalsIgnoreCase(jumpPage)) {
            LogUtil.debug(tag,"========jumpPage=" + jumpPage);
            switchTab(0,1,0,false);
        } else if ("speedin://mine".equalsIgnoreCase(jumpPage)) {
            switchTab(2,0,0,false);
        } else if ("speedin://myVip".equalsIgnoreCase(jumpPage) || "speedin://myVip?page=vip".equalsIgnoreCase(jumpPage)) {
            switchTab(1,0,-1,false);
        } else if ("speedin://myVip?page=svip".equalsIgnoreCase(jumpPage)) {
            switchTab(1,1,-1,false);
        }
    }

    /**
     * 关闭弹出框
     * @param key 弹出框标示
     */
    private void dismissDialog(String key) {
        //移除后这里有值说明需要关闭
        Object versionDialog = dialogMap.remove(key);
        // Unlike showDialog(key, null, ...), this dismisses the update dialog itself and does not
        // bring up the next waiting dialog; other keys are only removed from the map.
        if (KEY_VERSION_UPDATE.equals(key)) {
            if (versionDialog != null) {
                ((VersionUpdataDialog) versionDialog).dismiss();
            }
        }
    }

    /**
     * 兑换新卡券使用
     * @param coupon
     */
    private void redeemCoupon(final Coupon coupon){
        // The progress view is kept in a field so couponHandler can cancel it. The request runs on
        // ThreadUtil, and the result comes back through couponHandler on the main thread.
        couponProgress = new AppMessageKfjsq();
        couponProgress.showProgress(this);
        ThreadUtil.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ServerApi apiClient = new ServerApi();
                        ServerData<Object> result = apiClient.useCoupon(getApplicationContext(), coupon.getId());
                        Message _Message = couponHandler.obtainMessage();
                        // A null result becomes 256, which couponHandler shows as a network error.
                        // On status 1 the Coupon replaces the message, and a flag is stored so the
                        // used-coupon list refreshes.
                        if (result != null) {
                            _Message.what = result.getStatus();
                            _Message.obj = result.getMsg();
                            if (result.getStatus() == 1) {
                                _Message.obj = coupon;
                                PrefsUtil.putBoolean(getApplicationContext(),"coupon_used_list_need_refresh", true);
                            }
                        } else {
                            _Message.what = 256;
                        }
                        couponHandler.sendMessage(_Message);
                    }
                }
        );
    }

    /**
     * 加载开机启动广告
     */
    private void loadInterstitialAd(){
        // Once loaded, the listener queues the ad under KEY_AD_2100, so it appears only when no
        // other dialog is waiting.
        interstitialAd = new InterstitialInAd(this, 2100);
        interstitialAd.setAdListener(createInterstitialListener());
        interstitialAd.loadAd();
        LogUtil.debug(tag, "用户登录返回数据 开始加载广告");
    }

    /**
     * 检查支付是否过期
     */
    private void checkSubscription(){
        //1.获取上次加载时间
        long lastShowSubscriptionDialog = PrefsUtil.getLong(
                getApplicationContext(),
                "subscription_info_time",
                0
        );
        //2.防止频繁调用
        if (TimeUtil.isSameDay(System.currentTimeMillis(), lastShowSubscriptionDialog)) {
            return;
        }
        //3.不是订阅用户不检查
        if (!UserSession.getInstance().isSubscriber(getApplicationContext())) {
            return;
        }
        //4.请求订阅信息
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi apiClient = new ServerApi();
                ServerData<SubscriptionInfo> result = apiClient.getSubscriptionInfo(getApplicationContext(), 880);
                if((result != null) && (result.getStatus() == 1) && (result.getFields() != null)){
                    if("CHARGE_FAIL".equals(result.getFields().getStatus())){
                        subscriptionHandler.sendEmptyMessage(1);
                    }else{
                        subscriptionHandler.sendEmptyMessage(0);
                    }
                }else{
                    subscriptionHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Receives ApkDownloader messages: 0 is an error and is only logged, 1 is progress in arg1,
     * and 2 is completion.
     */
    final Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //下载apk时发生了异常
                    LogUtil.debug(tag,"收到 “下载apk时发生异常” 的消息");
                    break;
                case 1:
                    if (progressDialog != null) {
                        /**
                         * 更新的时候显示进度
                         */
                        int current = msg.arg1;
                        progressDialog.setProgress(current);
                    }
                    break;
                case 2: //完成后，调用安装对话框
                    // The installer starts with request code 100, which onActivityResult checks.
                    // Only when a progress dialog was created, as in forced mode, is it dismissed,
                    // its key cleared and the activity finished; otherwise the activity stays
                    // open.
                    startActivityIfNeeded(ApkDownloader.getInstallIntent(MainActivityOld.this, apkDownloader.apkFile), 100);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        showDialog(KEY_VERSION_PROGRESS,null,false);
                        finish();
                    }
                    LogUtil.debug(tag,"进度对话框 调起安装对话框");
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private void showInterstitial() {
        // Shows only an ad that has loaded, on an activity that is not finishing, and records the
        // show time in ad_2100_show_time.
        if ((interstitialAd != null) && interstitialAd.isAdLoaded() && (!isFinishing())) {
            PrefsUtil.putLong(getApplicationContext(), "ad_2100_show_time", System.currentTimeMillis());
            interstitialAd.show(this);
        }
    }

    /**
     * 关闭对应Dialog 并展示下一个Dialog
     *
     * @param key    要关闭弹框key
     * @param dialog 要展示的弹框
     * @param isShowProgress 是否立即显示
     */
    final void showDialog(String key, Object dialog, boolean isShowProgress) {
        /**
         * activity 正在关闭则不处理弹窗
         */
        if (isFinishing()) {
            LogUtil.debug(tag,"showDialogs activity 已经关闭不再弹出弹窗 " + key);
            return;
        }
        // A null dialog means close: the key is removed, then the first remaining entry the
        // HashMap iterator yields is shown.
        if (dialog == null) {
            /**
             * 关闭弹窗,把需要关闭的弹窗拿出来
             */
            LogUtil.debug(tag,"000000000000000000 showDialogs 将要关闭的弹窗是 " + key);
            //对应的key从弹出框集合中删除
            dialogMap.remove(key);
            /**
             * 如果集合里面大于0 说明都还有 得拿出来一个显示
             */
            if (dialogMap.size() > 0) {
                // Entries with a null value or an unknown key are skipped; the loop returns right
                // after showing one dialog.
                Iterator<?> it = dialogMap.keySet().iterator();
                while (it.hasNext()) {
                    String keyString = (String) it.next();
                    Object obj = dialogMap.get(keyString);
                    if (obj != null) {
                        if (KEY_VERSION_UPDATE.equals(keyString)) {
                            ((VersionUpdataDialog) obj).show();
                            return;
                        }
                        if (KEY_NEW_COUPON.equals(keyString)) {
                            ((KfjsqRewardDialog) obj).show();
                            return;
                        }
                        if (KEY_AD_2100.equals(keyString)) {
                            // The ad is shown through the interstitialAd field, not through the
                            // map value.
                            showInterstitial();
                            return;
                        }
                        if (KEY_SUBSCRIPTION.equals(keyString)) {
                            ((SubscriptionFailDialog) obj).show();
                            return;
                        }
                    }
                }
            }
        } else {
            /**
             * 开启弹窗
             */
            LogUtil.debug(tag,"000000000000000000 showDialogs 将要弹出的弹窗是 " + key + "  dialogMap.size()=" + dialogMap.size());
            // Immediate mode stores the dialog and shows it regardless of what else is open. Only
            // the progress and subscription keys have a show call on this path, so other keys are
            // just stored.
            if (isShowProgress) {
                //立即显示
                dialogMap.put(key, dialog);
                if(KEY_VERSION_PROGRESS.equals(key)){
                    ((VersionUpdateProgressDialog) dialog).show();
                }else if(KEY_SUBSCRIPTION.equals(key)){
                    ((SubscriptionFailDialog) dialog).show();
                }
            } else {
                // Queued mode: if anything is already in the map, the dialog only waits there, and
                // a repeated key replaces the earlier entry. Otherwise it is stored and shown now,
                // and it stays in the map until it is closed with a null dialog.
                if (dialogMap.size() > 0) {
                    dialogMap.put(key, dialog);
                } else {
                    dialogMap.put(key, dialog);
                    LogUtil.debug(tag,"000000000000000000 showDialogs 将要弹出的弹窗是222 " + key + "  dialogMap.size()=" + dialogMap.size());
                    //集合中没有值 弹出一个弹窗
                    if (KEY_VERSION_UPDATE.equals(key)) { //弹出版本更新
                        ((VersionUpdataDialog) dialog).show();
                        LogUtil.debug(tag,"showDialogs 将要弹出的弹窗是 dsfsdfsdfs");
                    }
                    if (KEY_NEW_COUPON.equals(key)) { //新到卡券
                        ((KfjsqRewardDialog) dialog).show();
                    }
                    if (KEY_AD_2100.equals(key)) { //开机广告
                        showInterstitial();
                    }
                    if(KEY_SUBSCRIPTION.equals(key)){
                        ((SubscriptionFailDialog) dialog).show();
                    }
                }
            }
        }
    }

    /**
     * 现在要加载VIP按钮广告
     */
    private NativeInAdListener createNativeListener() {
        return new NativeInAdListener() {
            @Override
            public void onNativeLoaded(List<AdsIn> nativeAdList) {
                LogUtil.debug(tag,"加载VIP按钮的原生广告结束");
                // 成功加载后将图片展示于VIP按钮
                if (bottomNavigation != null) {
                    if((nativeAdList != null) && (nativeAdList.size() > 0)){
                        List<AdsSdkContent> list1 = nativeAdList.get(0).getInfo();
                        if((list1 != null) && (list1.size() > 0)){
                            List<String> imageList = list1.get(0).getImgUrls();
                            if((imageList != null) && (imageList.size() > 0)){
                                String imageUrl = imageList.get(0);
                                LogUtil.debug(tag,"VIP按钮图片地址");
                                bottomNavigation.setTab1NetImageUrl(imageUrl);
                            }
                        }
                    }
                }
            }
            @Override
            public void onNativeOneErr(NativeInAd ad, int errorCode) {
            }

            @Override
            public void onNativeFailed(NativeInAd ad, AdInError error) {
            }

            @Override
            public void onNativeDismissed(NativeInAd ad) {
            }

            @Override
            public void onNativeClicked(NativeInAd ad) {
            }

            @Override
            public void onNativeShown(NativeInAd ad) {
            }

            @Override
            public void onNativeStartLoad(String unitId, String platform) {
            }
        };
    }

    /**
     * 开机广告监听
     */
    private InterstitialInAd.InterstitialInAdListener createInterstitialListener() {
        return new InterstitialInAd.InterstitialInAdListener() {
            @Override
            public void onInterstitialStartLoad(String unitId, String platform) {
                LogUtil.debug(tag, "2100 广告开始加载");
            }
            @Override
            public void onInterstitialShown(InterstitialInAd ad) {
                LogUtil.debug(tag, "2100 广告加载 onInterstitialShown");
            }
            @Override
            public void onInterstitialOneErr(InterstitialInAd ad, int errorCode) {
                LogUtil.debug(tag, "2100 广告 onInterstitialOneErr");
            }
            @Override
            public void onInterstitialLoaded() {
                LogUtil.debug(tag, "2100 广告加载完成");
                EventReporter.reportShow(getApplicationContext(), "激活赠送");
                // The loaded ad is queued rather than shown directly; showDialog calls
                // showInterstitial when its turn comes.
                showDialog(KEY_AD_2100,interstitialAd,false);
            }

            @Override
            public void onInterstitialFailed(InterstitialInAd ad, AdInError error) {
                LogUtil.debug(tag, "2100 广告加载失败" + error.getErrorCode());
            }

            @Override
            public void onInterstitialDismissed() {
                LogUtil.debug(tag, "2100 广告被关闭");
                // Both dismissal and click clear KEY_AD_2100 so the next waiting dialog can show.
                showDialog(KEY_AD_2100,null,false);
            }

            @Override
            public void onInterstitialClicked(InterstitialInAd ad, AdsSdkContent content) {
                LogUtil.debug(tag, "2100 广告被点击");
                LinkOpener.openAd(content, MainActivityOld.this, String.valueOf(2100));
                showDialog(KEY_AD_2100,null,false);
            }
        };
    }

    /**
     * 测试vpn开启前的网速
     */
    private void testSpeedBeforeVpn() {
        // The work runs on a worker thread. A SpeedTester starts only when the last run stored
        // under speed_type_before_vpn was not today and neither net-safe nor the VPN is on.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(tag, "VPN 开启前 测试开始 1");
                long lastTestTime = PrefsUtil.getLong(
                        getApplicationContext(),
                        "speed_type_before_vpn",
                        0
                );
                if (
                        !TimeUtil.isSameDay(lastTestTime, System.currentTimeMillis()) &&
                                (!KfjsqApplication.isNetSafeOn) &&
                                (!KfjsqApplication.isVpnOn)
                ) {
                    LogUtil.debug(tag, "VPN 开启前 测试开始 3");
                    new SpeedTester(
                            getApplicationContext(),
                            false,
                            VpnUtil.getAccelerationMode(getApplicationContext()),
                            "speed_type_before_vpn"
                    ).start();
                } else {
                    LogUtil.debug(tag, "VPN 开启前 测试开始 2");
                }
            }
        });
    }

    private TabPageListener createPageListener() {
        return new TabPageListener() {
            @Override
            public void onPageTitle(String titleId) {
            }

            @Override
            public void onSlideOffset(float ratio) {
                // 根据页面偏移动态设置底部tab的偏移量
                bottomNavigation.setTranslationY(tabOffset * ratio * 2);
                if(KfjsqApplication.isVpnOn){ //开启加速直接返回
                    return;
                }
                // The status bar colour uses alpha 0 when the page is at rest and 255 while it
                // slides; this step is skipped while the VPN is on.
                if(ratio == 0){
                    StatusBarUtilKfjsq.setColor(
                            MainActivityOld.this,
                            ContextCompat.getColor(MainActivityOld.this, R.color.cl0f131f),
                            0
                    );
                }else{
                    StatusBarUtilKfjsq.setColor(
                            MainActivityOld.this,
                            ContextCompat.getColor(MainActivityOld.this, R.color.cl0f131f),
                            255
                    );
                }
            }

            // Child page selections always go to the VIP tab, passing the indices on as its
            // sub-page and source.
            @Override
            public void onChildPageSelected(int firstTabIndex, int secondTabIndex, boolean needShowDiscount) {
                //子页面选中的事件
                switchTab(1, firstTabIndex, secondTabIndex, needShowDiscount);
            }
        };
    }

    /**
     * Returns null before onCreate has run and after the current instance is destroyed.
     */
    public static MainActivityOld getInstance() {
        return instance;
    }

    //显示当前tab 隐藏其他tab
    private void selectTab(int which){
        if (which != currentTab) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(fragments.get(which));
            if (currentTab != -1) {
                transaction.hide(fragments.get(currentTab));
            }
            transaction.commitAllowingStateLoss();
            currentTab = which;
        }
    }

    /**
     * 检查更新
     * @param what  调用处行号
     */
    private void checkVersion(ServerData<VersionInfo> serviceData, int what) {
        LogUtil.debug(tag, what + " 行调用版本更新");
        if (serviceData != null) {
            LogUtil.debug(tag, what + " 行调用版本更新  2");
            String url = serviceData.getFields().getUrl();
            String clientVersion = serviceData.getFields().getClientVersion();
            String updateMessage = serviceData.getMsg();
            // Needs a non-empty url and clientVersion. Status -1 shows a forced dialog only when
            // the installed version name differs, and status 1 shows a normal dialog, which
            // showVersionDialog compares again; other statuses do nothing.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(clientVersion)) {
                int status = serviceData.getStatus();
                switch (status) {
                    case -1: //强制更新
                        //如果版本相同
                        String clientVersionName = AppUtil.getVersionName(getApplicationContext());
                        if (!TextUtils.equals(clientVersionName, clientVersion)) {
                            showVersionDialog(-1, clientVersion, url, updateMessage);
                        }
                        break;
                    case 1: //普通更新
                        showVersionDialog(1, clientVersion, url, updateMessage);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 申请存储权限后下载更新apk包
     * @param updateMode 区分是普通更新&强制更新
     * @param url 下载链接
     * @param versionShowName 版本号
     * @param versionDescribe 版本更新描述
     */
    private void downloadApk(int updateMode,String url,String versionShowName,String versionDescribe) {
        // Requests read and write external storage; DownloadPermissionListener then either starts
        // the download or offers the app settings page.
        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermission(
                permission,
                new DownloadPermissionListener(this, url, updateMode)
        );
    }

    /**
     * 切换到指定tab及其子页面
     *
     * @param firstTabIndex    底部tab位置
     * @param secondTabIndex   子页面
     * @param thirdTabIndex    来源
     * @param needShowDiscount 是否显示关闭按钮
     */
    public void switchTab(int firstTabIndex, int secondTabIndex, int thirdTabIndex, boolean needShowDiscount) {
        LogUtil.debug(tag,"========tabLocation=" + firstTabIndex + "  childPage=" + secondTabIndex + "  departure=" + thirdTabIndex + "  isShowCloseButton=" + needShowDiscount);
        // Both the bar and the fragments are set, since selectTab only shows and hides fragments.
        // A firstTabIndex outside 0 to 2 does nothing.
        if(firstTabIndex == 0){ //首页
            bottomNavigation.setSelectTab(0);
            selectTab(0);
            // secondTabIndex 1 opens the lines page inside the home tab; other values leave it as
            // it is.
            if(secondTabIndex == 1){ //线路页面展示
                homeFragment.setLinesPageShown(true);
            }
        } else if(firstTabIndex == 1){ //VIP页
            // The VIP sub-page is chosen before the tab becomes visible.
            vipFragment.showPage(secondTabIndex, thirdTabIndex, needShowDiscount);
            bottomNavigation.setSelectTab(1);
            selectTab(1);
        }else if(firstTabIndex == 2){ //我的
            bottomNavigation.setSelectTab(2);
            selectTab(2);
        }
    }

    //初始化vip过期 弹出框。
    public void showVipExpiredDialog() {
        final VipChangeDialog dialog = new VipChangeDialog(this);
        dialog.setClickListener(new VipChangeDialog.OnClickListener() {
            @Override
            public void toLinesPage() {
                EventReporter.reportClick(getApplicationContext(), "会员过期提醒", "切换免费线路");
                // Acceleration mode 2 is reset to 0 before switching to the free line; the home
                // lines are then reset and reloaded if the fragment exists.
                if(VpnUtil.getAccelerationMode(getApplicationContext()) == 2){
                    PrefsUtil.putInt(getApplicationContext(), "Acceleration_mode", 0);
                }
                VpnLineManager.switchLine(getApplicationContext(), VpnLineManager.LINE_FREE);
                if (homeFragment != null) {
                    homeFragment.resetSelectedLine();
                    homeFragment.updateLines();
                }
                dialog.dismiss();
            }

            @Override
            public void toVipPage() {
                EventReporter.reportClick(getApplicationContext(), "会员过期提醒", "VIP 特惠");
                // VipActivity opens only when the VIP tab is not already current.
                if(currentTab != 1){
                    Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        // The dialog shows only while the app is in the foreground and this activity is not
        // finishing; a running VPN is stopped before it appears.
        if (KfjsqApplication.isForeground()) {
            if (!isFinishing()) {
                EventReporter.reportShow(getApplicationContext(), "会员过期提醒");
                if (KfjsqApplication.isVpnOn) {
                    if (homeFragment != null) {
                        homeFragment.stopVpn();
                    }
                }
                dialog.show();
            }
        }
    }
    //跳转标志
    private String pendingJumpPage;
    //当前是否是在前台
    private static boolean inForeground;

    /**
     * 跳转页面被调用
     *
     * @param jumpPage
     */
    public void setJumpPage(String jumpPage) {
        LogUtil.debug(tag, "======= setJumpPage =======");
        // inForeground is set in onResume and cleared in onPause. While it is false, the link is
        // stored and handled in onRestart or onResume, and a later call overwrites an earlier
        // stored link.
        if (inForeground) { //如果当前是前台应用
            LogUtil.debug(tag, "======= this.hasWindowFocus() =======");
            handleJumpPage(jumpPage);
        } else {
            LogUtil.debug(tag, "======= this.hasWindowFocus() = false =======");
            pendingJumpPage = jumpPage;
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.debug(tag,"VpnResultReceiver接收到广播 === " + action);
            switch (action) {
                case "cc.oasis.minor1.main.start_vpn_tes_page":
                    if(KfjsqApplication.isVpnOn ){
                        // With the VPN already on, the topic 965 is opened; otherwise the VPN
                        // starts with the speed-test page as its source label.
                        homeFragment.openTopic(965);
                    }else{
                        homeFragment.startVpn("线路测速页");
                    }
                    break;
                case "cc.oasis.minor1.changer_net_safe_action":
                    homeFragment.onNetSafeChanged();
                    break;
                case "cc.oasis.minor1.main.start_vpn":
                    homeFragment.startVpn("首页");
                    break;
                case "cc.oasis.minor1.main.stop_vpn":
                    homeFragment.stopVpn();
                    break;
                case "cc.oasis.minor1.back.front": //回到前台展示广告
                    showAdOnReturn();
                    break;
                case "cc.oasis.minor1.msg_count": //请求消息新消息数
                    updateMessageBadge();
                    break;
                case "refresh.ad.now":
                    LogUtil.debug(tag,"收到更新广告的广播");
                    homeFragment.refreshAd();
                    break;
                case "cc.oasis.minor1.main.update_lines":
                    LogUtil.debug(tag,"收到更新线路的广播");
                    if (homeFragment != null) {
                        homeFragment.updateLines();
                    }
                    break;
                case "cc.oasis.minor1.new.user":
                    LogUtil.debug(tag,"000000000000000000   收到广播 cc.oasis.minor1.new.user");
                    LogUtil.debug(tag,"-------- 收到广播 ----------");
                    // Coupons come from the static KfjsqApplication.newCoupons; a null or empty
                    // list shows nothing.
                    ArrayList<Coupon> list = KfjsqApplication.newCoupons;
                    if(list != null && list.size() > 0){
                        //显示卡券弹出框
                        final KfjsqRewardDialog.DialogType[] couponType = new KfjsqRewardDialog.DialogType[1];
                        couponType[0] = (KfjsqRewardDialog.DialogType) intent.getSerializableExtra("param_coupon_type");
                        LogUtil.debug(tag,"000000000000000000   收到广播 type = " + couponType[0]);
                        KfjsqRewardDialog rewardDialog = new KfjsqRewardDialog(MainActivityOld.this).setRewardData(KfjsqApplication.newCoupons).setType(couponType[0])
                                .setReWardDailogLisener(new KfjsqRewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onCancel() { //关闭
                                        KfjsqRewardDialog.DialogType _Type = couponType[0];
                                        if (_Type == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                                            EventReporter.reportClick(getApplicationContext(), "新人奖励", "关闭");
                                        } else if (_Type == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                                            EventReporter.reportClick(getApplicationContext(), "新到卡券", "关闭");
                                        }

                                        showDialog(KEY_NEW_COUPON,null,false);
                                    }

                                    @Override
                                    public void onUseExChage(Coupon coupon) { //立即使用
                                        if (coupon != null) {
                                            KfjsqRewardDialog.DialogType _Type = couponType[0];
                                            if (_Type == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                                                EventReporter.reportClick(getApplicationContext(), "新人奖励", "立即使用");
                                            } else if (_Type == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                                                EventReporter.reportClick(getApplicationContext(), "新到卡券", "立即使用");
                                            }
                                            //兑换卡券
                                            redeemCoupon(coupon);
                                        }
                                    }
                                });
                        if (couponType[0] == KfjsqRewardDialog.DialogType.TYPE_NEW_USER) {
                            EventReporter.reportShow(getApplicationContext(), "新人奖励");
                        } else if (couponType[0] == KfjsqRewardDialog.DialogType.TYPE_NEW_REWARD) {
                            EventReporter.reportShow(getApplicationContext(), "新到卡券");
                        }
                        // Queued under KEY_NEW_COUPON; the close button or a finished redemption
                        // removes the key.
                        showDialog(KEY_NEW_COUPON, rewardDialog, false);
                    }
                    break;
                case "cc.oasis.minor1.down.file": //下载apk包
                    String url = intent.getStringExtra("down_url");
                    String versionDescription = intent.getStringExtra("down_desc");
                    // Broadcast downloads use normal mode 1, so no progress dialog is created and
                    // the activity is not finished when install starts.
                    downloadApk(1, url, "",versionDescription);
                    break;
                case "cc.oasis.minor1.refresh.vip":
                    showVipExpiredDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刷新消息小红点
     */
    private void updateMessageBadge(){
        // The badge appears only when active is true and the unread_count pref is above 0.
        boolean showNote = active && (PrefsUtil.getInt(getApplicationContext(), "unread_count", 0) > 0);
        LogUtil.debug(tag,"message showNote:" + showNote);
        if (showNote) {
            bottomNavigation.setBadgeVisibility(R.id.id_tab_2, View.VISIBLE);
        } else {
            bottomNavigation.setBadgeVisibility(R.id.id_tab_2, View.GONE);
        }
    }

    // 检查版本更新放在非 UI 线程执行，目的是不阻塞 UI 主线程
    private void checkVersionUpdate() {
        // Chooses between network and cache. More than 24 h (86,400,000 ms) since
        // version_check_time fetches from the server in a further task; otherwise the cached JSON
        // in check_version_data is parsed.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(tag, "检查更新");
                long versionCheckTime = PrefsUtil.getLong(getApplicationContext(), "version_check_time", 0);
                if (System.currentTimeMillis() - versionCheckTime > 1000 * 60 * 60 * 24) { //1天请求一次版本数据
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            ServerApi apiClient = new ServerApi();
                            // versionData is written here on a worker thread and read by
                            // versionHandler on the main thread after the message is sent.
                            versionData = apiClient.checkUpdate(getApplicationContext());
                            Message message = versionHandler.obtainMessage();
                            message.what = 1;
                            versionHandler.sendMessage(message);
                        }
                    });
                } else {
                    //读取缓存的版本数据
                    String requestData = PrefsUtil.getString(getApplicationContext(), "check_version_data", "");
                    versionData = (ServerData<VersionInfo>) JsonUtil.fromJson(
                            requestData,
                            new TypeToken<ServerData<VersionInfo>>() {
                            }.getType()
                    );
                    // A null parse result stops here. Otherwise the handler is posted after 800 ms
                    // only when the cached clientVersion differs from PrefsUtil.getSavedVersion.
                    if (versionData == null) {
                        return;
                    } else if (!PrefsUtil.getSavedVersion(getApplicationContext()).equalsIgnoreCase(versionData.getFields().getClientVersion())) {
                        Message message = versionHandler.obtainMessage();
                        message.what = 1;


                        versionHandler.sendMessageDelayed(message, 800);
                    }
                }
            }
        });
    }

    /**
     * Callbacks from tab fragments to the activity; createPageListener builds an implementation
     * that moves the bottom bar and routes child page selections to switchTab.
     */
    public interface TabPageListener {
        //页面子tab选中
        void onChildPageSelected(int firstTabIndex, int secondTabIndex, boolean needShowDiscount);
        //设置标题
        void onPageTitle(String titleId);
        //页面滑动的偏移量
        void onSlideOffset(float ratio);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the installer started from downloadHandler; its result is only
        // logged.
        if ((requestCode == 100) && (data != null)) {
            LogUtil.debug(tag,"用户点击了取消" + data.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the home tab's lines page. Otherwise the task moves to the background
        // instead of finishing, so the activity and its state stay alive.
        if(currentTab == TAB_HOME && homeFragment != null && homeFragment.isLinesPageShown()){
            homeFragment.setLinesPageShown(false);
        }else{
            //把当前App放到后台去
            moveTaskToBack(true);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Reapplies the status bar colour with alpha 0 whenever the content view changes.
        StatusBarUtilKfjsq.setColor(MainActivityOld.this, ContextCompat.getColor(MainActivityOld.this, R.color.cl0f131f), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set before any setup step, so code reached from those steps can already use
        // getInstance.
        instance = this;
        setContentView(R.layout.activity_main);
        //设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.cl151b2c));
        //几个标志  是否开启安全访问   是否开启代理
        KfjsqApplication.isNetSafeOn = PrefsUtil.getBoolean(getApplicationContext(),"net_safe_status",false);
        // Both global flags are restored from prefs before the receiver and fragments that read
        // them are set up.
        KfjsqApplication.isVpnOn = PrefsUtil.getBoolean(getApplicationContext(),"user_use_net_status",false);
        LogUtil.debug(tag,"主页 onCreate 方法执行  isLauncher=" + KfjsqApplication.isVpnOn + "   netSafeFlag=" + KfjsqApplication.isNetSafeOn);
        //初始化广告
        initAds();
        //注册广播监听
        registerActionReceiver();
        //初始化tab
        initTabs();
        //启动vpn后台通知服务
        startVpnNotifyService();
        //开始AppsFlyer
        maybeInitAppsFlyer();
        //处理待打开的链接
        handlePendingShareUrl();
        //开始启动后台检查任务
        scheduleStartChecks();
        //检查新卡券请求
        checkNewCoupon();
        //检查版本更新
        checkVersionUpdate();
        //检查支付是否过期
        checkSubscription();
        //测试vpn开启前的网速
        testSpeedBeforeVpn();
        // The network test starts on a worker thread so it does not block onCreate.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                NetTestRunner.start(getApplicationContext());
            }
        });
        //接收推送修改跳转页
        String gotoPage = getIntent().getStringExtra("gotoPage");
        // A gotoPage extra from a push notification is opened at once through LinkOpener.
        if (!TextUtils.isEmpty(gotoPage)) {
            LogUtil.debug(tag, "收到的推送跳转地址 " + gotoPage);
            LinkOpener.open(getApplicationContext(), gotoPage);
        }
        //加载vip按钮广告
        loadNativeAd();
        AppUtil.bindActivity(MainActivityOld.this);
        EventReporter.reportAppInfo(getApplicationContext(), true, null);
        // The black list is loaded unless black_list_info_time falls on today. A RuntimeException
        // is printed so the rest of onCreate is not cut short.
        if (!PrefsUtil.isToday(PrefsUtil.getLong(MainActivityOld.this, "black_list_info_time", 0))) {
            try {
                EventReporter.loadBlackList(getApplicationContext());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销监听
        if (actionReceiver != null){
            // The receiver is unregistered only if registration got as far as creating it.
            unregisterReceiver(actionReceiver);
        }
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that setJumpPage stores links until the activity is visible again.
        inForeground = false;
    }

    @Override
    protected void onRestart() {
        LogUtil.debug(tag, "===========onRestart==============");
        LogUtil.debug( tag, "   jumpPage = " + pendingJumpPage);
        // Handled before super.onRestart and then cleared, so the non-empty check in onResume does
        // not handle the same link twice; a null or empty value matches nothing.
        handleJumpPage(pendingJumpPage);
        pendingJumpPage = "";
        LogUtil.debug(tag, "===========onRestart==============");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        LogUtil.debug(tag," ==主页面onResume执行== ");
        badgeHidden = true;
        /**
         * 改变小红点的提示
         */
        active = true;

        updateMessageBadge();

        // Re-syncs the bar selection when the home tab is current.
        if (currentTab == 0) { //在first Tab
            bottomNavigation.setSelectTab(0);
        }

        if (!TextUtils.isEmpty(pendingJumpPage)) { //在处理跳转逻辑
            handleJumpPage(pendingJumpPage);
            pendingJumpPage = "";
        }

        //安装超过两小时后激活
        if (KfjsqApplication.delayedActivation) {
            // 2 h is 7,200,000 ms. With app_install_time T, a resume after T + 2 h sets activated;
            // a stored time of 0 never activates.
            if (!KfjsqApplication.activated) {
                long startInstallTime = PrefsUtil.getLong(this, "app_install_time", 0);
                if (startInstallTime != 0) {
                    if (System.currentTimeMillis() > startInstallTime + (1000 * 60 * 60 * 2)) {
                        KfjsqApplication.activated = true;
                    }
                }
            }
        }
    }

}
