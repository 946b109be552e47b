/*
 * Main screen of a VPN client. It builds a home list whose header is a zoomable top area (connect
 * switch, selected line, mode text, net-safe flag, banner) and whose body holds content blocks. It
 * also sets up ad placements and starts or stops connections through the INEControler taken from
 * KfjsqApplication. onCreate must call initServices first, because that creates ineClient,
 * vpnErrorHandler, mHandler and the broadcast receiver that later steps use. Connection results
 * arrive as messages on VpnStateHandler, which updates the switch view, the static flags
 * KfjsqApplication.vpnConnected and netSafe, preferences, and the stat maps filled before each
 * connect or disconnect.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.oasis.minor1.AdProcessActivity;
import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.HomeBlock;
import cc.oasis.minor1.KfjsqEntity.HomeBlockC;
import cc.oasis.minor1.KfjsqEntity.ServiceData;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.KfjsqRewardDialogActivity;
import cc.oasis.minor1.KfjsqUI.KfjsqVipActivity;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.IntelligentModelManager;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.user.KfjsqMineActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.KfjsqUI.vpnline.LineManager;
import cc.oasis.minor1.KfjsqUI.vpnline.SelectKfjsqServiceActivity2;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.HomeBlockAdapter;
import cc.oasis.minor1.api.ApiRequest;
import cc.oasis.minor1.commonKfjsq.util.AdNavigator;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsUtil;
import cc.oasis.minor1.commonKfjsq.util.AsyncRunner;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ScreenUtil;
import cc.oasis.minor1.commonKfjsq.util.ServiceUtil;
import cc.oasis.minor1.commonKfjsq.util.SmartModeUtil;
import cc.oasis.minor1.commonKfjsq.util.SpeedTester;
import cc.oasis.minor1.commonKfjsq.util.TimeUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.iniResolve.IneRule;
import cc.oasis.minor1.iniResolve.IniRuleParser;
import cc.oasis.minor1.iniResolve.Leaf;
import cc.oasis.minor1.netTest.NetTestManager;
import cc.oasis.minor1.service.VpnNotifyService;
import cc.oasis.minor1.viewKfjsq.HeadZoomRecyclerView;
import cc.oasis.minor1.viewKfjsq.KfjsqErrViewMain;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;
import cc.oasis.minor1.viewKfjsq.KfjsqVpnSwitchView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;
import cc.oasis.minor1.viewKfjsq.SweetAlert.MainKfjsqTabDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInAd;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;
import com.evtatix.ad.suspend.SuspendAdInListener;
import com.evtatix.ad.suspend.SuspendAdsView;
import com.evtatix.inesdk.INEControler;
import com.evtatix.inesdk.sdkEntity.ConnectParam;
import com.evtatix.inesdk.sdkEntity.Line;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Lottie animation in the action bar; a click opens the VIP screen, and updateVipAnim sets its
     * progress to the end for VIP users.
     */
    LottieAnimationView vipAnim;
    /**
     * Unread indicator in the action bar; only updateUnreadDot changes its visibility.
     */
    View msgDot;
    // 上部内容可缩放区域
    RelativeLayout topWrapper;
    /**
     * Registered in initServices and unregistered in onDestroy, which skips the call when
     * initServices never ran.
     */
    private VpnResultReceiver resultReceiver;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private int REQUEST_SELECT_LINE = 0, REQUEST_INTELLIGENT_MODE = 1;
    private KfjsqVpnSwitchView vpnSwitchView;
    private TextView serviceAddressView, modeText;
    private View switchModeView, actionBarContent;
    /**
     * Computed in connectInternal before each connect and reported as is_change_line in both the
     * success and failure stats of VpnStateHandler.
     */
    private boolean isLineChanged;
    /**
     * topHeight is the full header height set by adjustLayout; blankHeight is that height minus
     * the banner picture height and is used once the banner is hidden; currentTopHeight holds
     * whichever of the two updateTopHeight applied last.
     */
    int blankHeight, topHeight, currentTopHeight;
    /**
     * Status bar height plus action bar content height when the status bar is translucent,
     * otherwise only the action bar content height.
     */
    int topBarHeight;
    View statusExtraView;
    /**
     * Set by setupStatusBar; adjustLayout resizes topBgView to cover the status bar only when this
     * is true and statusBarHeight is positive.
     */
    private boolean statusBarTranslucent;
    private int statusBarHeight;
    private BannerInAdView bannerAd;
    KfjsqErrViewMain errView;
    // 创建一个发送和接受指令的Handler
    VpnStateHandler mHandler;
    private LinearLayout netSafeLayout;
    private ImageView netSafeIcon;
    private TextView netSafeDesc;
    private RelativeLayout lineSelectView;
    private View topView; // 顶部动画（VPN开关+专线选择及服务地址）
    /**
     * Wraps HomeBlockAdapter so that topView becomes the header row and bottomView the footer;
     * data changes in homeBlockCs must be announced through this wrapper so the header and footer
     * positions stay correct.
     */
    com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper homeAdapter;
    /**
     * Created in initServices; used for error codes, for disconnecting while net-safe mode is on,
     * and in syncVpnState.
     */
    private VpnErrorHandler vpnErrorHandler;
    /**
     * Module switches read from preferences in refreshOnResume and combined in updateUnreadDot to
     * decide how the message dot is shown.
     */
    boolean hasCustomerService;
    private boolean hasUnreadMsg;
    ImageView logoView;
    private View bottomView;
    /**
     * Created only for non-VIP users in initInterstitialVideo, so it stays null for VIP users and
     * every use checks for null first.
     */
    UnifiedInterstitialAD interstitialVideoAd;
    ImageView topBgView;
    /**
     * Shared VpnCallbackManager instance; mHandler is registered on it under "vpn_main", and it is
     * passed to every connect and disconnect call so results reach VpnStateHandler.
     */
    private VpnCallbackManager ineCallback;
    /**
     * Set by connectVpn right before it disconnects; the 259 branch of VpnStateHandler clears it
     * and starts a new connection, and handleVpnError clears it on code 3030.
     */
    private boolean isManualStop;

    List<HomeBlock> homeBlocks = new ArrayList<>();
    /**
     * The list that HomeBlockAdapter renders; it is filled from the cache, from HomeBlockCache
     * defaults or from fresh data in refreshBlocks, always followed by a notify on homeAdapter.
     */
    List<HomeBlockC> homeBlockCs = new ArrayList<>();
    private InterstitialInAd interstitialInAd;
    /**
     * True between onStart and onStop; the success branch of VpnStateHandler shows its help, VIP
     * or video prompts only while this is true.
     */
    private boolean isForeground;
    /**
     * Created in loadAds with a listener but not loaded there.
     */
    NativeInAd nativeAd;

    /**
     * Filled by adjustLayout from the display metrics; they stay 0 when no metrics are returned,
     * and adjustLayout then skips all sizing.
     */
    private int screenWidth, screenHeight;
    /**
     * Loads unit 1000 in loadAds; its cached ads are what showRewardAd picks from after a
     * disconnect.
     */
    private NativeInAd nativeCacheAd;
    INEControler ineClient;
    /**
     * Handler whose messages go to MessageCallback, which receives a reference to this activity.
     */
    Handler messageHandler = new Handler(new MessageCallback(this));
    /**
     * Version check result read by checkAppVersion; it is set to null once a version dialog has
     * been shown so the same result is not shown twice.
     */
    ServiceData serviceData = null;

    /**
     * 是否处于正在启动vpn的状态
     */
    private boolean isStarting;
    private SuspendAdsView suspendAd;

    /**
     * Applies connection events to the activity on the main thread. It holds the activity through
     * a WeakReference so queued messages do not keep a destroyed screen alive, and it drops
     * messages when the activity is gone or finishing. Codes 257 to 260 come from the connection
     * callbacks; MSG_LINE_LIST and MSG_TEST_NOTICE are this class's own codes.
     */
    static class VpnStateHandler extends Handler {
        /**
         * arg1 of 1 with a list in obj means lines are ready to connect; any other arg1 picks the
         * message or screen shown in the else branch below.
         */
        public static final int MSG_LINE_LIST = 513;
        /**
         * arg1 carries a count that is formatted into a toast; values of 0 or below show nothing.
         */
        public static final int MSG_TEST_NOTICE = 514;
        private final String simpleName = VpnStateHandler.class.getSimpleName();
        WeakReference<MainKfjsqActivity> activityRef;

        public VpnStateHandler(MainKfjsqActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage is called before the null and finishing checks.
            super.handleMessage(msg);
            MainKfjsqActivity activity = activityRef.get();
            LogUtil.debug(simpleName, "what:" + msg.what + ",arg1:" + msg.arg1 + ",msg:" + msg.obj);
            if (activity != null) {
                if (activity.isFinishing()) {
                    LogUtil.debug(simpleName, "页面不在接受回调");
                    return;
                }

                // Every accepted message clears the starting flag set by connectInternal, so
                // openLineSelect passes false to the line screen after any event, including
                // MSG_TEST_NOTICE.
                activity.isStarting = false;
                // 257 is the successful connect: state is stored, stats are sent, and prompts may
                // follow while the screen is visible.
                if (msg.what == 257) {
                    LogUtil.debug(simpleName, "启动vpn成功");

                    KfjsqApplication.vpnConnected = true;
                    // Persisting the connected state lets initServices restore
                    // KfjsqApplication.vpnConnected on the next launch.
                    PrefsUtil.putBoolean(activity.getApplicationContext(), "user_use_net_status", true);
                    activity.updateLineDisplay();
                    activity.updateUseDays();
                    // Completes vpnStatMap, which recordConnectStart cleared and filled;
                    // event_duration counts from vpnStartTime, set in onStartVpnBroadcast, e.g. a
                    // start at 1000 ms and a result at 3500 ms gives 2500.
                    activity.vpnStatMap.put("status", 1);
                    activity.vpnStatMap.put("msg", "");
                    activity.vpnStatMap.put("is_auto",
                            LineManager.isAutoSwitch(activity.getApplicationContext()));
                    activity.vpnStatMap.put("is_change_line", activity.isLineChanged);
                    activity.vpnStatMap.put("event_duration",
                            System.currentTimeMillis() - activity.vpnStartTime);
                    AnalyticsUtil.onEventWithParams(activity, "StartConnectVPN", activity.vpnStatMap);
                    // Runs the after-connect speed test at most once per calendar day: the stored
                    // time under "speed_type_after_vpn" is compared with now, and that same key is
                    // handed to SpeedTester.
                    long type_after_vpn = PrefsUtil.getLong(activity.getApplicationContext(), "speed_type_after_vpn", 0L);
                    if (!TimeUtil.isSameDay(type_after_vpn, System.currentTimeMillis())) {
                        LogUtil.debug(simpleName, "VPN 开启后 测试开始 ");
                        SpeedTester tester = new SpeedTester(activity.getApplicationContext(), true, SmartModeUtil.isSmartMode(activity),
                                "speed_type_after_vpn");
                        tester.start();
                    }

                    // Switches the view to Connected and refreshes the net-safe flag, which reads
                    // the vpnConnected value set just above.
                    activity.handleVpnStatus(2);
                    if (activity.isForeground) {
                        //首次使用的提示
                        boolean hasPromoted = false;
                        // The help dialog appears once per app version: the stored version name is
                        // compared with the current one, and it is saved only when
                        // module_first_use_guide is true, so with that flag off the check repeats
                        // on every connect.
                        String last = PrefsUtil.getString(activity, "show_err_help_version", "");
                        if (!last.equalsIgnoreCase(ScreenUtil.getVersionName(activity))) {
                            LogUtil.debug(simpleName, "版本:" + ScreenUtil.getVersionName(activity) + " 第一次启动 显示帮助提示");
                            boolean isFirstUse = PrefsUtil.getBoolean(activity, "module_first_use_guide", false);
                            if (isFirstUse) {
                                PrefsUtil.putString(activity, "show_err_help_version",
                                        ScreenUtil.getVersionName(activity));
                                hasPromoted = true;
                                activity.showUseHelp();
                            }
                        }
                        // At most one prompt per connect: help suppresses the rest, and for
                        // non-VIP users the VIP dialog, if preferences allow it, replaces the
                        // interstitial video.
                        if (!hasPromoted && !UserSession.getInstance()
                                .isVip(activity)) {
                            if (PrefsUtil.shouldShowVipDialog(activity.getApplicationContext())) {
                                // 显示开通提示
                                MainKfjsqActivity.showVipDialog(activity);
                            } else {
                                LogUtil.info(simpleName, "连接VPN成功 加载连接VPN插屏广告");
                                try {
                                    if (activity.interstitialVideoAd != null) {
                                        activity.interstitialVideoAd.loadAD();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (msg.what == 258) {//连接VPN过程失败
                    KfjsqApplication.vpnConnected = false;
                    activity.vpnStatMap.put("status", 0);
                    activity.vpnStatMap.put("code", msg.arg1);
                    activity.vpnStatMap.put("msg", (msg.obj != null) ?
                            String.valueOf(msg.obj) : "");
                    activity.vpnStatMap.put("is_auto",
                            LineManager.isAutoSwitch(activity.getApplicationContext()));
                    activity.vpnStatMap.put("is_change_line", activity.isLineChanged);
                    activity.vpnStatMap.put("event_duration",
                            System.currentTimeMillis() - activity.vpnStartTime);
                    AnalyticsUtil.onEventWithParams(activity, "StartConnectVPN", activity.vpnStatMap);
                    activity.handleVpnStatus(5);
                    activity.vpnErrorHandler.handleError(activity, msg.arg1);

                    // arg1 of -1 additionally shows a failure toast and binds the controller
                    // service again.
                    if (msg.arg1 == -1) {
                        LogUtil.debug(simpleName, "VPN启动失败，请重试");
                        ToastUtil.showMessage(activity, activity.getString(R.string.vpn_start_fail));
                        activity.ineClient.bindService(activity.getApplicationContext());
                    }
                } else if (msg.what == 259) {
                    KfjsqApplication.vpnConnected = false;
                    activity.handleVpnStatus(4);
                    PrefsUtil.putBoolean(activity.getApplicationContext(), "user_use_net_status", false);
                    activity.endStatMap.put("status", 1);
                    activity.endStatMap.put("msg", "主动断开");
                    activity.reportEvent("EndConnectVPN", activity.endStatMap);

                    // 主动断开 如果符合就显示激励/活动广告
                    activity.checkDailyVpnTip();

                    // 手动断开后重新连接
                    if (activity.isManualStop) {
                        // The flag is cleared before reconnecting so that the next stop result
                        // does not reconnect again.
                        activity.isManualStop = false;
                        activity.checkIpAndConnect();
                    }

                } else if (msg.what == 260) {
                    // VPN断开，可以是由于网络异常引起的断开或者是主动断开
                    Map<String, Object> statMap = new HashMap<>();
                    // Built fresh here, not from endStatMap, because this path is not started by
                    // connectVpn or onStopVpnBroadcast.
                    statMap.put("status", 0);
                    statMap.put("code", msg.arg1);
                    statMap.put("msg", (msg.obj != null) ?
                            String.valueOf(msg.obj) : "");
                    statMap.put("smart_mode",
                            SmartModeUtil.isSmartMode(activity.getApplicationContext()) ? 1 : 0);
                    statMap.put("operator", ScreenUtil.getOperator(activity.getApplicationContext()));
                    statMap.put("mcc", ScreenUtil.getMcc(
                            activity.getApplicationContext()));
                    statMap.put("mnc", ScreenUtil.getMnc(
                            activity.getApplicationContext()));
                    statMap.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
                    VpnLine last_line = LineManager.getSelectedLine(activity.getApplicationContext());
                    if (last_line != null) {
                        statMap.put("line_name", AnalyticsUtil.formatName(last_line.getLineName()));
                        statMap.put("line", last_line.getHost());
                        statMap.put("port", last_line.getPort());
                    }
                    activity.reportEvent("EndConnectVPN", statMap);
                    // After reporting, 3043 returns at once, skipping both the disconnect below
                    // and handleVpnError.
                    if (msg.arg1==3043){
                        return;
                    }

                    // Every code except 4000 leads to a disconnect: with net-safe on, the guarded
                    // disconnect runs and state 259 is reported through ineCallback; otherwise
                    // onStopVpnBroadcast runs, which also refills endStatMap.
                    if (msg.arg1 != 4000) {
                        // 非取消，自己需要处理网络安全
                        if (KfjsqApplication.netSafe) {
                            // 设置网络安全断网
                            activity.vpnErrorHandler.disconnectWithGuard(KfjsqApplication.getInstance().getIneControler());
                            activity.ineCallback.notifyState(259);
                        } else {
                            activity.onStopVpnBroadcast();
                        }
                    }
                    // Reached by every code except 3043, including 4000.
                    activity.handleVpnError(msg.arg1);
                } else if (msg.what == MSG_LINE_LIST) {
                    // Success stores the first line as the selected line and shows it before
                    // connecting, so the list must hold at least one element.
                    if (msg.arg1 == 1 && msg.obj != null) {
                        List<VpnLine> lines = (List<VpnLine>) msg.obj;
                        LineManager.saveSelectedLine(activity.getApplicationContext(), lines.get(0));
                        activity.updateLineDisplay();
                        activity.connectWithLines(lines);
                    } else {
                        // The switch is reset first; then -3 shows two toasts, -2 opens the VIP
                        // screen, -1 asks the user to choose a line, 0 reports a start failure,
                        // and any other value only resets the switch.
                        activity.vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
                        switch (msg.arg1) {
                            case -3:
                                ToastUtil.showMessageRes(activity, R.string.please_first_lines_zero);
                                ToastUtil.showMessageRes(activity, R.string.please_first_choose);
                                break;
                            case -2:
                                activity.startActivity(new Intent(activity,
                                        KfjsqVipActivity.class));
                                break;
                            case -1:
                                ToastUtil.showMessageRes(activity, R.string.please_first_choose);
                                break;
                            case 0:
                                ToastUtil.showMessageRes(activity, R.string.vpn_start_fail);
                                break;
                        }
                    }
                } else if (msg.what == MSG_TEST_NOTICE) {
                    // e.g. arg1 12 with the smart line type inserts "12" into
                    // main_test_lines_note; any other line type uses main_test_lines_free_note.
                    if (msg.arg1 > 0 && !activity.isFinishing()) {
                        int content = (LineManager.getLineType(activity.getApplicationContext()) ==
                                LineManager.TYPE_SMART ?
                                R.string.main_test_lines_note :
                                R.string.main_test_lines_free_note);
                        ToastUtil.showMessage(activity.getApplicationContext(),
                                String.format(activity.getString(content),
                                        String.valueOf(msg.arg1)));
                    }
                }
            }
        }
    }

    int counter;
    /**
     * Shared guard for the 2100 interstitial and both version dialogs: once any of them sets it,
     * checkAppVersion and showInterstitial show nothing more for this activity instance.
     */
    boolean is2100Shown = false;

    /**
     * Inflates the header without a parent, because initRecycler later adds it as the list header.
     * Header views are looked up through topView, while action bar views come from the activity
     * layout. It must run after setContentView and initServices and before adjustLayout and
     * bindClickListeners, which read these fields.
     */
    private void initView() {
        topView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.layout_main_top, null);
        lineSelectView = (RelativeLayout) topView.findViewById(R.id.id_rl_select_line);
        vpnSwitchView = (KfjsqVpnSwitchView) topView.findViewById(R.id.id_switch_vpn);
        serviceAddressView = (TextView) topView.findViewById(R.id.main_service_address);
        topWrapper = (RelativeLayout) topView.findViewById(R.id.id_rl_top_wrapper);
        switchModeView = topView.findViewById(R.id.id_rl_switch_mode);
        modeText = (TextView) topView.findViewById(R.id.id_tv_main_mode);
        bannerAd = (BannerInAdView) topView.findViewById(R.id.main_top_banner);
        netSafeLayout = (LinearLayout) topView.findViewById(R.id.id_net_safe_flag_layout);
        netSafeIcon = (ImageView) topView.findViewById(R.id.id_net_safe_flag);
        netSafeDesc = (TextView) topView.findViewById(R.id.id_net_safe_flag_desc);
        netSafeLayout.setOnClickListener(this);
        suspendAd = (SuspendAdsView) findViewById(R.id.id_main_suspend_ad);
        logoView = (ImageView) findViewById(R.id.id_iv_main_bar_logo);
        LogUtil.debug(TAG, "mServiceAddress:" + serviceAddressView);
        // Needs serviceAddressView assigned above, and runs before the header is attached to the
        // list.
        updateLineDisplay();
        statusExtraView = findViewById(R.id.id_view_status_extra);
        vipAnim = (LottieAnimationView) findViewById(R.id.id_anim_bar_vip);
        msgDot = findViewById(R.id.id_view_msg_dot);
        topBgView = (ImageView) findViewById(R.id.id_iv_main_action_bg);
        actionBarContent = findViewById(R.id.id_rl_home_actionbar_content);
        vipAnim.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        // Runs last because it reads actionBarContent and statusExtraView, which are assigned just
        // above.
        setupStatusBar();
    }

    // 选线时的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed line choice connects at once, and a confirmed mode change only updates the
        // mode label.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_LINE) {
                connectVpn();
            } else if (requestCode == REQUEST_INTELLIGENT_MODE) {
                updateModeText();
            }
        }
        // After the line screen closes, the line and mode labels are refreshed even when the user
        // cancelled, since that screen may have changed preferences.
        if (requestCode == REQUEST_SELECT_LINE) {
            updateLineDisplay();
            updateModeText();
        }
    }

    /**
     * 连接或者是开启Vpn
     */
    final void connectVpn() {
        if (ineClient.getINEState() == 2
                || ineClient.getINEState() == 1) {
            // 如果是连接或者正在连接关闭Vpn
            endStatMap.clear();
            endStatMap.put("smart_mode",
                    SmartModeUtil.isSmartMode(getApplicationContext()) ? 1 : 0);
            endStatMap.put("operator", ScreenUtil.getOperator(getApplicationContext()));
            endStatMap.put("mcc", ScreenUtil.getMcc(getApplicationContext()));
            endStatMap.put("mnc", ScreenUtil.getMnc(getApplicationContext()));
            endStatMap.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
            VpnLine last_line = LineManager.getSelectedLine(getApplicationContext());
            if (last_line != null) {
                endStatMap.put("line_name", AnalyticsUtil.formatName(last_line.getLineName()));
                endStatMap.put("line", last_line.getHost());
                endStatMap.put("port", last_line.getPort());
            }
            // Makes the 259 branch start a new connection after this disconnect, so a call here
            // while connected ends with a connection using the currently selected line, as needed
            // after a new line is chosen.
            isManualStop = true;
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.DisConnecting);
            // The callback is set again before disconnecting so the result goes through
            // ineCallback to mHandler.
            ineClient.setCallback(ineCallback);
            ineClient.disconnect(getApplicationContext());
        } else {
            checkIpAndConnect();
        }
    }

    /**
     * 获取首页的底部内容并且展示
     */
    final void refreshHomeBlocks() {
        List<HomeBlockC> newCacheAds = readCachedBlocks();
        // An empty cache leaves the current list and footer untouched.
        if (newCacheAds.size() > 0) {
            homeBlockCs.clear();
            homeBlockCs.addAll(newCacheAds);
            addFooter();
            homeAdapter.notifyDataSetChanged();
        }

        fetchHomeBlocks();
    }

    private BannerAdInListener createBannerListener() {
        return new BannerListener(this);
    }

    private void fetchHomeBlocks() {
        // HomeBlockTask runs on AsyncRunner with a reference to this activity.
        AsyncRunner.execute(new HomeBlockTask(this));
    }

    /**
     * Reads the blocks that refreshBlocks stored under key_home_block. The value was encoded with
     * PrefsUtil.encode using false and is decoded here with the same flag. An empty value at
     * either step, or a failed parse, gives an empty list, never null.
     */
    private List<HomeBlockC> readCachedBlocks() {
        List<HomeBlockC> newCacheAds = new ArrayList<>();
        String json0 = PrefsUtil.getString(getApplicationContext(), "key_home_block", "");
        if (TextUtils.isEmpty(json0)) {
            return newCacheAds;
        }
        String result2 = PrefsUtil.decode(
                json0, false);
        if (TextUtils.isEmpty(result2)) {
            return newCacheAds;
        }
        // toList can return null, which is why the result is checked before copying.
        List<HomeBlockC> arrays = JsonUtil.toList(
                result2, HomeBlockC[].class);
        if (arrays != null) {
            newCacheAds.addAll(arrays);
        }
        return newCacheAds;
    }

    /**
     * Each listener factory passes this activity to a named listener class instead of using an
     * anonymous class.
     */
    private InterstitialInAd.InterstitialInAdListener createInterstitialListener() {
        return new InterstitialListener(this);
    }

    private UnifiedInterstitialADListener createUnifiedListener() {
        return new UnifiedInterstitialListener(this);
    }

    private NativeInAdListener createNativeListener() {
        return new NativeAdListener(this);
    }

    private NativeInAdListener createNativeCacheListener() {
        return new NativeCacheAdListener(this);
    }

    private SuspendAdInListener createSuspendListener() {
        return new SuspendListener(this);
    }

    /**
     * Hides the banner, shrinks the header to blankHeight and reloads the background using the
     * stored update time rather than the current time.
     */
    final void hideTopBanner() {
        bannerAd.setVisibility(View.GONE);
        updateTopHeight(false);
        loadTopBg(false);
    }

    /**
     * Restores the saved net-safe and connected flags and starts the notification service unless
     * its switch is off (default on). It registers the receiver for the app's broadcasts and links
     * mHandler and the controller callback. mHandler is registered on ineCallback before the
     * callback is given to the controller, so early events already find a handler.
     */
    private void initServices() {
        KfjsqApplication.netSafe = PrefsUtil.getBoolean(getApplicationContext(), "net_safe_status",
                false);
        KfjsqApplication.vpnConnected = PrefsUtil.getBoolean(getApplicationContext(), "user_use_net_status",
                false);

        // With no stored value the default is true, so the notification service starts on a fresh
        // install.
        if (PrefsUtil.getBoolean(getApplicationContext(), "notification_use_switch",
                true)) {
            LogUtil.debug(TAG, "==========VpnNotifyService onStartCommand");
            Intent startIntent = new Intent(getApplicationContext(), VpnNotifyService.class);
            startIntent.putExtra("cmd", "startVpn");
            startService(startIntent);
        }


        // Must exist before syncVpnState and VpnStateHandler call it.
        vpnErrorHandler = new VpnErrorHandler();
        // 和SDK关联的地方
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.oasis.minor1.ad_switch_amount");
        filter.addAction("cc.oasis.minor1.main.start_vpn");
        filter.addAction("cc.oasis.minor1.main.stop_vpn");
        filter.addAction("cc.oasis.minor1.msg_count");
        filter.addAction("cc.oasis.minor1.module_control");
        filter.addAction("cc.oasis.minor1.refresh.unread");
        filter.addAction("cc.oasis.minor1.refresh.ad.in");
        filter.addAction("cc.oasis.minor1.back.front");
        filter.addAction("cc.oasis.minor1.changer_net_safe_action");
        filter.addAction("cc.oasis.minor1.new.user");
        resultReceiver = new VpnResultReceiver();
        // Unregistered again in onDestroy.
        VpnUtils.registerNotExported(this, resultReceiver, filter);


        mHandler = new VpnStateHandler(this);
        ineCallback = VpnCallbackManager.getInstance();
        ineCallback.register("vpn_main", mHandler);
        ineClient = KfjsqApplication.getInstance().getIneControler();
        // Gives the controller its notification icon, the activity class to open, notification
        // texts and the channel id defined in VpnNotifyService.
        ineClient.initINEServer(R.drawable.logo, MainKfjsqActivity.class.getName(),
                getString(R.string.ine_notify_content), getString(R.string.ine_notify_title),
                VpnNotifyService.CHANNEL_ID);
        // The controller reports to the shared manager, which forwards to every registered handler
        // including mHandler.
        ineClient.setCallback(ineCallback);

        // AppsFlyer
        if (PrefsUtil.getInt(getApplicationContext(), "apps_flyer_switch", 0) ==
                1) {
            com.appsflyer.r.b().a("YOUR_PROJECT_NUMBER");
            AnalyticsUtil.init(getApplicationContext());
            com.appsflyer.r.b().a(MainKfjsqActivity.this.getApplication());
        }
    }

    /**
     * From API 19 on, the status bar is made translucent and statusExtraView is sized to its
     * height. That view's background starts fully transparent, so nothing shows until another part
     * of the code raises its alpha.
     */
    protected void setupStatusBar() {

        if (Build.VERSION.SDK_INT >= 19) { // 支持透明状态栏
            statusBarTranslucent = true;
            Window w = getWindow();
            w.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
            // e.g. a 24 px status bar and a 56 px action bar give a topBarHeight of 80.
            topBarHeight = statusBarHeight + actionBarContent.getLayoutParams().height;
            statusExtraView.getLayoutParams().height = statusBarHeight;
            // mutate() gives this view its own drawable state, so the alpha change does not reach
            // other views sharing the same drawable.
            statusExtraView.getBackground().mutate().setAlpha(0);
        } else {
            statusBarTranslucent = false;
            topBarHeight = actionBarContent.getLayoutParams().height;
        }
    }

    /**
     * Ads are gated by module_common_ads: when on, the top banner (unit 1800) and the floating ad
     * (unit 1900) load; when off, the banner space is removed from the header. Both native ad
     * objects are created either way.
     */
    private void loadAds() {
        if (PrefsUtil.getBoolean(getApplicationContext(), "module_common_ads",
                false)) {
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.setAdUnitId(1800);
            bannerAd.setBannerAdInListener(createBannerListener());
            bannerAd.setBannerStyle(BannerInAdView.BannerStyle.RoundTop);
            bannerAd.loadAd();

            suspendAd.setVisibility(View.VISIBLE);
            suspendAd.setAdUnitId(1900);
            suspendAd.setSuspendAdInListener(createSuspendListener());
            // The floating ad is aligned to the right, with 218 passed as its margin from the
            // parent top.
            suspendAd.setBottomMarginParentTop(218);
            suspendAd.setAlign(SuspendAdsView.AlignDir.Right);
            suspendAd.load();
        } else {
            hideTopBanner();
            suspendAd.setVisibility(View.GONE);
        }

        // 免费使用广告的缓存与展示
        nativeAd = new NativeInAd(this);
        nativeAd.setAdListener(createNativeListener());

        List<Integer> cacheIds = new ArrayList<Integer>();
        // Unit 1000 matches the "1000" that showRewardAd passes along with the chosen ad.
        cacheIds.add(1000);
        nativeCacheAd = new NativeInAd(this);
        nativeCacheAd.setUnitIdList(cacheIds);
        nativeCacheAd.setAdListener(createNativeCacheListener());
        nativeCacheAd.loadAd();
    }

    /**
     * With module_home_bottom_ads on, blocks come from cache and network; otherwise the fixed
     * defaults from HomeBlockCache are shown. A failure there leaves the list empty. It runs again
     * on the module_control broadcast, so the mode can switch at runtime.
     */
    private void loadHomeBottom() {
        if (PrefsUtil.getBoolean(getApplicationContext(),
                "module_home_bottom_ads", false)) {
            refreshHomeBlocks();
        } else {
            try {
                homeBlockCs.clear();
                List<HomeBlockC> groups = HomeBlockCache.getDefaultBlocks();
                homeBlockCs.addAll(groups);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // homeAdapter must exist, so this only works after initRecycler.
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after initView, which assigns the views used here.
     */
    private void bindClickListeners() {
        findViewById(R.id.id_btn_home_mine).setOnClickListener(this);
        switchModeView.setOnClickListener(this);
        lineSelectView.setOnClickListener(this);
        vipAnim.setOnClickListener(this);
        vpnSwitchView.setStateClickListener(createSwitchClickListener());
        vipAnim.a(new VipAnimListener(this));
    }

    /**
     * Builds the list with topView as the header and bottomView held for addFooter. It needs
     * screenWidth, screenHeight and blankHeight from adjustLayout, so it runs after it.
     */
    private void initRecycler() {
        bottomView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.layout_home_bottom, null);
        HeadZoomRecyclerView recyclerView = (HeadZoomRecyclerView) findViewById(
                R.id.id_main_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        HomeBlockAdapter adapter = new HomeBlockAdapter(this, homeBlockCs);
        // e.g. a 1920 px screen with blankHeight 906 gives an empty-state height of 1014.
        adapter.setEmptyHeight(screenHeight - blankHeight);
        adapter.setScreenWidth(screenWidth);
        adapter.setRetryListener(createRetryListener());
        homeAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
        homeAdapter.addHeaderView(topView);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.addOnScrollListener(createScrollListener());
        // The list stretches topWrapper as the header is pulled.
        recyclerView.setZoomView(topWrapper);// 设置可缩放的View
    }

    /**
     * Scales the header to a 360-unit wide design. For a 1080 px screen: ratio 3.0, topHeight
     * 1080*67/60 = 1206, switch 180*3 = 540 px square with a 264 px top margin. It must run after
     * initView and before initRecycler.
     */
    private void adjustLayout() {
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(getApplicationContext());
        if (metrics != null) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            LogUtil.debug(TAG, "width:" + screenWidth + ",height:" + screenHeight);
        }

        if (screenWidth > 0) {
            double ratio = screenWidth / 360d;
            topView.findViewById(R.id.id_layout_top_tab).getLayoutParams().width = screenWidth;// 顶部部Tab
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topWrapper.getLayoutParams();
            topHeight = screenWidth * 67 / 60;// 基础尺寸 高度
            LogUtil.debug(TAG, "width:" + screenWidth + ",height:" + topHeight);
            layoutParams.height = topHeight;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBgView.getLayoutParams();
            if (statusBarTranslucent && statusBarHeight > 0) {
                lp.height = statusBarHeight + actionBarContent.getLayoutParams().height;
            }

            int tempHeight = bannerAd.getPicHeight();
            // e.g. topHeight 1206 and a banner picture of 300 give blankHeight 906, the header
            // height used after hideTopBanner.
            blankHeight = topHeight - tempHeight;

            currentTopHeight = topHeight;
            // 上线(vpn开关)直径
            int vpnSwitchHeight = scaleDp(180, ratio);
            vpnSwitchView.getLayoutParams().height = vpnSwitchHeight;
            vpnSwitchView.getLayoutParams().width = vpnSwitchHeight;
            ((RelativeLayout.LayoutParams) vpnSwitchView.getLayoutParams()).setMargins(0,
                    scaleDp(88, ratio), 0, 0);
        }
    }

    /**
     * Builds the video interstitial only for non-VIP users. It is loaded after a successful
     * connect when no VIP dialog is due, and destroyed in onDestroy.
     */
    private void initInterstitialVideo() {
        if (!UserSession.getInstance()
                .isVip(getApplicationContext())) {
            interstitialVideoAd = new UnifiedInterstitialAD(this, "YOUR_APP_ID",
                    "YOUR_PLACEMENT_ID",
                    createUnifiedListener());

            VideoOption.Builder builder = new VideoOption.Builder();
            VideoOption option = builder.build();
            option = builder
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .setDetailPageMuted(true)
                    .build();
            interstitialVideoAd.setVideoOption(option);
            // Minimum and maximum video duration of 5 and 30, in the units that
            // UnifiedInterstitialAD uses.
            interstitialVideoAd.setMinVideoDuration(5);
            interstitialVideoAd.setMaxVideoDuration(30);
            interstitialVideoAd.setVideoPlayPolicy(1);
        }
    }

    /**
     * 用户VPN连接的天数，一天未使用断开关闭就失效
     */
    private void updateUseDays() {

        int useDays = PrefsUtil.getInt(getApplicationContext(), "serial_use_vpn_days",
                0);
        long last_use_day = PrefsUtil.getLong(getApplicationContext(), "last_use_vpn_day",
                0L);
        long this_day = System.currentTimeMillis() / 86400000L;
        if (this_day - last_use_day == 1) {
            // 连续两天使用VPN，连续使用天数加1
            PrefsUtil.putInt(getApplicationContext(), "serial_use_vpn_days",
                    useDays + 1);
        } else if (this_day - last_use_day > 1) {
            PrefsUtil.putInt(getApplicationContext(), "serial_use_vpn_days",
                    1);
        }
        PrefsUtil.putLong(getApplicationContext(), "last_use_vpn_day", this_day);
    }

    private static final String EXTRA_CMD = "cmd";
    /**
     * Filled from the "cmd" intent extra in handleIntentCmd.
     */
    private String gotoCmd = "";// 目标命令

    @Override public void onStart() {
        super.onStart();
        // Paired with onStop to keep isForeground current for the connect prompts.
        isForeground = true;
    }

    @Override public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntelligentModelManager.getInstance().init();
        setContentView(R.layout.activity_invpn);
        // Must come before initView and the later steps, because it creates ineClient,
        // vpnErrorHandler and the callbacks they use.
        initServices();
        initView();
        adjustLayout();
        bindClickListeners();
        // 当前VPN服务的状态
        syncVpnState();
        // May call connectVpn, so it needs the controller and the views set up above.
        handleIntentCmd();
        initRecycler();
        loadTopBg(true);
        checkUpdate();
        checkLogin();
        initInterstitialVideo();
        loadAds();
        // Must follow initRecycler, because loadHomeBottom notifies homeAdapter.
        loadHomeBottom();
        reportDevice();
        checkSpeedTest();
        NetTestManager.start(this.getApplicationContext());

        // A push-supplied target is opened through AdNavigator after the screen is set up.
        final String gotoPage = getIntent().getStringExtra("gotoPage");
        if (!TextUtils.isEmpty(gotoPage)) {
            LogUtil.debug(TAG, "收到的推送跳转地址 " + gotoPage);
            AdNavigator.open(getApplicationContext(), gotoPage);
        }
    }

    @Override public void onDestroy() {
        // The switch animation is cleared and the receiver unregistered before super.onDestroy;
        // the ad objects are released afterwards.
        if (this.vpnSwitchView != null) {
            vpnSwitchView.clearAnim();
        }
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
        if (interstitialVideoAd != null) {
            interstitialVideoAd.destroy();
        }
        bannerAd.destroyAd();
    }

    @Override protected void onRestart() {
        super.onRestart();
        // One-shot request: the flag is cleared before connecting so it fires only once.
        if (PrefsUtil.getBoolean(getApplicationContext(), "SWITCH_START_VPN", false)) {
            PrefsUtil.putBoolean(getApplicationContext(), "SWITCH_START_VPN", false);
            connectVpn();
        }
    }

    /**
     * Opens line selection for a result; isStarting tells that screen whether a connect is still
     * in progress.
     */
    private void openLineSelect() {
        Intent intent = new Intent(getApplicationContext(), SelectKfjsqServiceActivity2.class);
        intent.putExtra("param", "");
        intent.putExtra("isStarting", isStarting);
        startActivityForResult(intent, REQUEST_SELECT_LINE);
    }

    private KfjsqVpnSwitchView.ViewClickListener createSwitchClickListener() {
        return new ViewClickListener(this);
    }

    /**
     * 同步Vpn的连接状态
     */
    private void syncVpnState() {
        int flag = ineClient.getINEState();
        LogUtil.debug(TAG, "ine is flag " + flag + "  " + KfjsqApplication.vpnConnected);
        // State 2 while vpnConnected is false shows NotConnect; when netSafe is on, only the flag
        // is refreshed.
        if (flag == 2) {
            if (KfjsqApplication.vpnConnected) {
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connected);
                updateNetSafeFlag();
            } else {
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
                if (KfjsqApplication.netSafe) {
                    updateNetSafeFlag();
                } else {
                    ToastUtil.show(getApplicationContext(),
                            "这种情况不应该出现，如果出现了就说程序有bug，请查找错误");
                    LogUtil.debug(TAG,
                            "这种情况不应该出现，如果出现了就说程序有bug，请查找错误");
                }
            }
        } else if (flag == 4) {
            if (KfjsqApplication.vpnConnected) {
                // 这种情况可能存在已经断开掉VPN却没有更新状态
                KfjsqApplication.vpnConnected = false;
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
                updateNetSafeFlag();
                // With net-safe on and no connection, vpnErrorHandler receives a null code.
                if (KfjsqApplication.netSafe) {
                    vpnErrorHandler.handleError(getApplicationContext()
                            , null);
                }
            } else {
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
                updateNetSafeFlag();
                if (KfjsqApplication.netSafe) {
                    vpnErrorHandler.handleError(getApplicationContext()
                            , null);
                }
            }
        } else if (flag == 1) {
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connecting);
        } else if (flag == 3) {
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.DisConnecting);
        }
    }

    /**
     * Non-static inner class, so each broadcast action calls the activity's own methods; the
     * module_control action reloads the home blocks, and the unread actions both refresh the dot.
     */
    private class VpnResultReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            LogUtil.debug(TAG, "VpnResultReceiver接收到广播 === " + action);
            switch (action) {
                case "cc.oasis.minor1.main.start_vpn":
                    onStartVpnBroadcast();
                    break;
                case "cc.oasis.minor1.main.stop_vpn":
                    onStopVpnBroadcast();
                    break;
                case "cc.oasis.minor1.changer_net_safe_action":
                    updateNetSafeFlag();
                    break;
                case "cc.oasis.minor1.msg_count":
                    updateUnreadDot();
                    break;
                case "cc.oasis.minor1.module_control":
                    loadHomeBottom();
                    break;
                case "cc.oasis.minor1.refresh.unread":
                    updateUnreadDot();
                    break;
                case "cc.oasis.minor1.refresh.ad.in":
                    onAdRefresh();
                    break;
                case "cc.oasis.minor1.back.front":
                    showBackAd();
                    break;
                case "cc.oasis.minor1.new.user": {
                    LogUtil.debug(TAG, "-------- 收到广播 ----------");
                    // The new.user broadcast carries a coupon list and a dialog type; the reward
                    // dialog opens only for a non-empty list.
                    ArrayList params = (ArrayList) intent
                            .getSerializableExtra("params_coupon");
                    KfjsqRewardDialog.DialogType type = (KfjsqRewardDialog.DialogType) intent
                            .getSerializableExtra("param_coupon_type");

                    if (params != null && params.size() > 0) {
                        KfjsqRewardDialogActivity.start(context, params, type);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private KfjsqErrViewMain.RetryListener createRetryListener() {
        return new HomeBLCRetryListener(this);
    }

    /**
     * Run on every resume so labels, the VIP state and the message dot reflect changes made in
     * other screens.
     */
    protected void refreshOnResume() {
        updateLineDisplay();
        updateModeText();
        // VIP info is cleared only when the VIP expiry time has passed and no vpn_authority_info
        // string is stored.
        if (UserSession.getInstance()
                .isVip(getApplicationContext()) && System.currentTimeMillis()
                > UserSession.getInstance().getVipExpireTime(getApplicationContext())
                && TextUtils.isEmpty(PrefsUtil.getString(getApplicationContext(),
                "vpn_authority_info", ""))) {
            // 如果用户是VIP但是到了过期的时刻，并且本地的权限已经过期了
            PrefsUtil.clearVipInfo(getApplicationContext());
        }
        hasUnreadMsg = PrefsUtil.getBoolean(getApplicationContext(), "module_app_message",
                false);
        hasCustomerService = PrefsUtil.getBoolean(getApplicationContext(),
                "module_customer_service", false);
        updateUnreadDot();
        updateVipAnim();
    }

    int scrollDistance = 0;
    int scrollCount = 0;

    private RecyclerView.OnScrollListener createScrollListener() {
        return new ScrollListener(this);
    }

    final void loadInterstitial() {
        // Unit 2100; showInterstitial shows it at most once and only if checkAppVersion has not
        // shown a version dialog first.
        interstitialInAd = new InterstitialInAd(this, 2100);
        interstitialInAd.setAdListener(createInterstitialListener());
        interstitialInAd.loadAd();
        LogUtil.debug(TAG, "用户登录返回数据 开始加载广告");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_anim_bar_vip:
                startActivity(new Intent(getApplicationContext(), KfjsqVipActivity.class));
                break;
            case R.id.id_btn_home_mine:
                Intent intent = new Intent(getApplicationContext(), KfjsqMineActivity.class);
                startActivity(intent);
                break;
            // The net-safe flag and the mode row open the same mode screen, so both refresh the
            // mode text on return.
            case R.id.id_net_safe_flag_layout:
            case R.id.id_rl_switch_mode:
                startActivityForResult(new Intent(getApplicationContext(), KfjsqIntelligentModelMainActivity.class), REQUEST_INTELLIGENT_MODE);
                break;
            case R.id.id_rl_select_line:
                openLineSelect();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the "cmd" extra; only "start_vpn" (case ignored) acts. It clears SWITCH_START_VPN so
     * onRestart does not start a second connect, then connects. A missing or empty command does
     * nothing.
     */
    private void handleIntentCmd() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gotoCmd = bundle.getString(EXTRA_CMD);
            LogUtil.debug(TAG, "oncreate cmd:" + gotoCmd);
        }
        if (TextUtils.isEmpty(gotoCmd)) {
            return;
        }
        if (gotoCmd.equalsIgnoreCase("start_vpn")) {
            // 进入主界面默认尝试开启VPN
            PrefsUtil.putBoolean(getApplicationContext(),
                    "SWITCH_START_VPN",
                    false);
            connectVpn();
        }
    }

    /**
     * 当前使用服务地址
     */
    private void updateLineDisplay() {
        // Skipped while finishing, since late callbacks from the handler and from onActivityResult
        // also call it.
        if (!isFinishing()) {
            if (!LineManager
                    .getInstance().hasSelectedLine(getApplicationContext())) {
                serviceAddressView.setText(getResources().getString(R.string.please_choose));
            } else {
                String addressString = LineManager.getSelectedLineName(getApplicationContext());
                LogUtil.debug(TAG, "展示用户选择的线路---->" + addressString);
                serviceAddressView.setText(addressString);
            }
        }
    }

    private void updateModeText() {
        // The label follows the smart mode preference, which the mode screen can change.
        if (SmartModeUtil.isSmartMode(getApplicationContext())) {
            modeText.setText(getResources().getString(R.string.intelli_intelli_module));
        } else {
            modeText.setText(getResources().getString(R.string.intelli_global_module));
        }
    }

    /**
     * 刷新顶上的Banner广告
     */
    private void onAdRefresh() {
        LogUtil.debug(TAG, "收到更新广告的广播");
        // 防止开关突然打开的情况下加载顶上的广告
        if (PrefsUtil.getBoolean(getApplicationContext(),
                "module_common_ads", false)) {
            // The floating ad loads only when it has nothing cached, while the banner reloads only
            // when it already has a cached ad.
            if (!suspendAd.isAdCacheed()) {
                suspendAd.load();
            }
            if (bannerAd.isAdCacheed()) {
                bannerAd.loadAd();
            }
        }
    }

    /**
     * 显示线路提示Dialog
     */
    private void showLinePrompt() {
        // Shown instead of connecting on the first start request; onStartVpnBroadcast sets
        // dialog_show_flag so later requests connect directly.
        MainKfjsqTabDialog tabDialog = new MainKfjsqTabDialog(this);
        tabDialog.setDialogModel(MainKfjsqTabDialog.DialogType.LinePrompt);
        tabDialog.setLinePromptClickListener(new LinePromptClickListener(this, tabDialog));
        if (!isFinishing()) {
            tabDialog.show();
        }
    }

    /**
     * 显示Help提示Dialog
     */
    private void showUseHelp() {
        // Shown once per app version after a successful connect, from the 257 branch of
        // VpnStateHandler.
        MainKfjsqTabDialog tabDialog = new MainKfjsqTabDialog(this);
        tabDialog.setDialogModel(MainKfjsqTabDialog.DialogType.UseHelp);
        tabDialog.setScoreAndPrivilegeClickListener(new ScoreClickListener(this));
        if (!isFinishing()) {
            tabDialog.show();
        }
    }

    /**
     * 获取版本信息,弹出更新dialog
     */
    private Handler versionHandler = new Handler(new VersionCallback(this));

    /**
     * Overridden with an empty body, so no superclass handling runs when setContentView changes
     * the content.
     */
    @Override public void onContentChanged() {
    }

    /**
     * 修改顶部区域高度
     */
    private void updateTopHeight(boolean showBanner) {
        // true restores the full header with banner, false collapses it to blankHeight; the height
        // is written to the header layout params.
        if (showBanner) {
            currentTopHeight = topHeight;
        } else {
            currentTopHeight = blankHeight;
        }
        topWrapper.getLayoutParams().height = currentTopHeight;
    }

    final void showInterstitial() {
        // Shows only a loaded ad on a live screen, once per instance; the show time is stored
        // under ad_2100_show_time.
        if (interstitialInAd != null && interstitialInAd.isAdLoaded() && !isFinishing()) {
            if (!is2100Shown) {
                is2100Shown = true;
                PrefsUtil.putLong(getApplicationContext(), "ad_2100_show_time",
                        System.currentTimeMillis());
                interstitialInAd.show(this);
            }
        }
    }

    /**
     * Hidden unless net-safe mode is on; when shown, icon and text follow vpnConnected, so callers
     * must update that flag before calling this, as the 257 branch does.
     */
    private void updateNetSafeFlag() {
        if (KfjsqApplication.netSafe) {
            netSafeLayout.setVisibility(View.VISIBLE);
            if (KfjsqApplication.vpnConnected) {
                netSafeIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.pic_main_net_safe_connected));
                netSafeDesc.setText(getResources().getString(R.string.main_net_safe_note_2));
            } else {
                netSafeIcon.setImageDrawable(
                        getResources().getDrawable(R.drawable.pic_main_net_safe_disconnect));
                netSafeDesc.setText(getResources().getString(R.string.main_net_safe_note_1));
            }
        } else {
            netSafeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 断开VPN后按连续使用天数判断是否展示广告
     */
    public void checkDailyVpnTip() {
        int dayCount = PrefsUtil.getInt(getApplicationContext(),
                "serial_use_vpn_days", 1);
        boolean isFirstDis = PrefsUtil.isFirstDisconnect(getApplicationContext());
        boolean showWeliAd = false;
        if (isFirstDis) {
            String dateStr = TimeUtil.formatDay(System.currentTimeMillis());
            // 上次VPN连接的时间
            long last_vpn_connected = VpnCallbackManager.getInstance().getLastConnectTime();
            boolean fisrtInterval =
                    System.currentTimeMillis() - last_vpn_connected >= 1800000L;
            String lastDis = PrefsUtil.getString(getApplicationContext(),
                    "last_dis_connect_day", "");
            boolean res1 = false;
            if (fisrtInterval) {
                res1 = true;
            } else {
                if (dateStr != null && !dateStr.equalsIgnoreCase(lastDis)) {
                    // 当天第一次断开
                    if (dayCount > 1) {
                        if ((dayCount - 2) % 3 == 0) {
                            res1 = true;
                        }
                    }
                }
            }
            if (res1) {
                showWeliAd = true;
            }
        }

        if (!showWeliAd) {
            if (dayCount > 1 && ((dayCount - 1) % 2 == 0)) {
                showRewardAd();
            }
        }
        // 保存断开的日期
        PrefsUtil.putString(getApplicationContext(), "last_dis_connect_day",
                TimeUtil.formatDay(System.currentTimeMillis()));
    }

    /**
     * 按概率随机展示缓存的广告
     */
    private void showRewardAd() {
        List<AdsIn> adsIns = nativeCacheAd.getCacheAds();
        AdsSdkContent next = null;
        if (adsIns != null && adsIns.size() > 0) {
            AdsIn ad = adsIns.get(0);
            // 加载随机的广告
            if (ad.getInfo() != null && ad.getInfo().size() > 0) {
                List<AdsSdkContent> adsCaches = ad.getInfo();
                int ran = (int) (Math.random() * 99);
                LogUtil.info(TAG, "断开VPN换量广告的随机数 === " + ran);

                int temp = 0;
                for (int i = 0; i < adsCaches.size(); i++) {
                    temp += adsCaches.get(i).getChance();
                    if (ran <= temp) {
                        next = adsCaches.get(i);
                        break;
                    }
                }
            }
        }

        if (next != null) {
            AdNavigator.showAd(next, this, "1000");
        }
    }

    /**
     * 上报设备信息
     */
    private void reportDevice() {
        // DeviceReporter runs with the application context, once per onCreate.
        new DeviceReporter().report(getApplicationContext());
    }

    /**
     * 根据线路类型启动VPN
     */
    private void startVpnForLine() {
        int type = LineManager.getLineType(getApplicationContext());
        if (type == LineManager.TYPE_NONE) {
            ToastUtil.showWithDuration(getApplicationContext(), getResources()
                    .getText(R.string.please_choose), 1);
            return;
        }
        // 如果是用户选择过的VPN服务器则直接启动VPN
        if (type == LineManager.TYPE_SELECTED) {
            VpnLine current = LineManager.getSelectedLine(
                    getApplicationContext());
            if (current != null && current.getMode() == 1) {
                // 未登录
                if (UserSession.getInstance().getAccountId(getApplicationContext()) <= 0) {
                    startActivity(new Intent(getApplicationContext(), LoginKfjsqActivity.class));
                    return;
                }
                if (!UserSession.getInstance()
                        .isVip(getApplicationContext())) {
                    if (!isFinishing()) {
                        startActivity(new Intent(this, KfjsqVipActivity.class));
                    }
                    return; // 提示开通会员就行了
                }
                if (!LineManager.getInstance()
                        .hasPrivilege(current)) {// 没有权限使用专线
                    ToastUtil.show(getApplicationContext(), getResources()
                            .getString(R.string.select_privilege_toast));
                    return;
                }
                // The switch shows Connecting before the background connect, so the user sees
                // progress at once.
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connecting);
                List<VpnLine> lines = new ArrayList<>();
                lines.add(current);
                connectWithLines(lines);
                return;
            }

            if (current != null && current.getMode() == 0) {
                vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connecting);
                List<VpnLine> lines = new ArrayList<>();
                lines.add(current);
                connectWithLines(lines);
                return;
            }
            ToastUtil.showWithDuration(getApplicationContext(), getResources()
                    .getText(R.string.please_choose), 1);
            return;
        }
        if (type == LineManager.TYPE_SMART) {
            // 普通会员直接使用智能线路 提示用户开通VIP
            if (!UserSession.getInstance().isVip(getApplicationContext())) {
                if (!UserSession.getInstance()
                        .isLoggedIn(getApplicationContext())) {
                    startActivity(new Intent(this, LoginKfjsqActivity.class));
                } else {
                    startActivity(new Intent(this, KfjsqVipActivity.class));
                }
                return;
            }
        }
        // Reached by smart-type VIP users and by every type not handled above.
        vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connecting);
        LineManager.getInstance().requestLines(getApplicationContext(),
                new LineConnectCallback(this));
    }

    /**
     * Set in onStartVpnBroadcast and read for event_duration in both the success and failure
     * stats.
     */
    private long vpnStartTime;
    /**
     * Connect stats: recordConnectStart clears and fills them, and VpnStateHandler adds the result
     * fields and sends them.
     */
    private Map<String, Object> vpnStatMap = new HashMap<>();
    /**
     * Disconnect stats: filled by connectVpn or onStopVpnBroadcast and sent by the 259 branch.
     */
    private Map<String, Object> endStatMap = new HashMap<>();

    final void checkIpAndConnect() {
        // A non-empty local IP is the only network check; without one a network error toast is
        // shown and nothing starts.
        String ip = ScreenUtil.getIpAddress();
        LogUtil.debug(TAG, "手机IP " + ip);
        if (!TextUtils.isEmpty(ip)) {
            startVpnForLine();
        } else {
            ToastUtil.show(getApplicationContext(),
                    getString(R.string.internet_error));
        }
    }

    /**
     * 准备启动VPN
     */
    final void onStartVpnBroadcast() {
        vpnStartTime = System.currentTimeMillis();
        if (PrefsUtil.getBoolean(getApplicationContext(),
                "dialog_show_flag", false)) {
            if (KfjsqApplication.netSafe) {
                connectVpn();
            } else {
                checkIpAndConnect();
            }
        } else {
            // 显示线路提示
            PrefsUtil
                    .putBoolean(getApplicationContext(), "dialog_show_flag", true);
            showLinePrompt();
        }
    }

    /**
     * 断开VPN
     */
    final void onStopVpnBroadcast() {
        // Same fields as in connectVpn except network_guard, which is not added on this path.
        endStatMap.clear();
        endStatMap.put("smart_mode",
                SmartModeUtil.isSmartMode(getApplicationContext()) ? 1 : 0);
        endStatMap.put("operator", ScreenUtil.getOperator(getApplicationContext()));
        endStatMap.put("mcc", ScreenUtil.getMcc(getApplicationContext()));
        endStatMap.put("mnc", ScreenUtil.getMnc(getApplicationContext()));
        VpnLine last_line = LineManager.getSelectedLine(getApplicationContext());
        if (last_line != null) {
            endStatMap.put("line_name", AnalyticsUtil.formatName(last_line.getLineName()));
            endStatMap.put("line", last_line.getHost());
            endStatMap.put("port", last_line.getPort());
        }
        vpnSwitchView.setState(KfjsqVpnSwitchView.State.DisConnecting);
        // 网络安全 确保线路可用 确保Vpn循环关闭
        if (KfjsqApplication.netSafe) {
            vpnErrorHandler.disconnectWithGuard(ineClient);
            ineCallback.notifyState(259);
        } else {
            ineClient.disconnect(getApplicationContext());
        }
    }

    /**
     * Runs the before-connect speed test at most once per day, and only while net-safe is off and
     * the controller is in state 4; every other case just logs.
     */
    private void checkSpeedTest() {
        LogUtil.debug(TAG, "VPN 开启前 测试开始 1");
        long time0 = PrefsUtil.getLong(getApplicationContext(),
                "speed_type_before_vpn", 0L);
        // 当天未测试、未开启网络安全且VPN未连接时测试
        if (!TimeUtil.isSameDay(time0, System.currentTimeMillis())) {
            if (!KfjsqApplication.netSafe) {
                if (ineClient.getINEState() == 4) {
                    LogUtil.debug(TAG, "VPN 开启前 测试开始 3");
                    SpeedTester beforeTester = new SpeedTester(getApplicationContext(), false,
                            SmartModeUtil.isSmartMode(getApplicationContext()),
                            "speed_type_before_vpn");
                    beforeTester.start();
                    return;
                }
            }
        }
        LogUtil.debug(TAG, "VPN 开启前 测试开始 2");
    }

    /**
     * 更新通知消息或者是客服内容的Dot
     */
    private void updateUnreadDot() {
        boolean hasMessage = hasUnreadMsg && PrefsUtil.getInt(getApplicationContext(),
                "unread_count", 0) > 0;
        if (hasMessage) {
            msgDot.setVisibility(View.VISIBLE);
        } else {
            if (hasCustomerService) {
                ServiceUtil
                        .checkUnread(getApplicationContext(), new UnreadCheckCallback(this));
            } else {
                msgDot.setVisibility(View.GONE);
            }
        }
    }

    private void updateVipAnim() {
        if (UserSession.getInstance().isVip(getApplicationContext())) {
            vipAnim.e();
            // VIP users see the animation fixed at full progress.
            vipAnim.setProgress(1.0f);
        } else {
            vipAnim.k();
        }
    }

    private void checkLogin() {
        // 未登录时登录
        int userId = UserSession.getInstance().getUserId(getApplicationContext());
        // Only a user id of exactly 0 triggers the automatic login; LoginCallback receives the
        // result.
        if (userId == 0) {
            LoginManager.getInstance().login(getApplicationContext(), new LoginCallback(this));
        }
    }

    private void showBackAd() {
        LogUtil.debug(TAG, "后又回到前台，可以判断广告");
        try {
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                return;//vip用户不展示开屏广告
            }
            // Non-VIP users see AdProcessActivity on return to the foreground only when more than
            // 60000 ms have passed since lastAdTime; errors are only logged.
            if (System.currentTimeMillis() - KfjsqApplication.lastAdTime > 60000) {
                Intent intent = new Intent(getApplicationContext(), AdProcessActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "展示广告失败");
        }
    }

    /**
     * Asks the server for a version only for logged-in users and at most once per 24 hours. e.g. a
     * check at 10:00 yesterday and now 09:00 is 23 hours, so nothing is sent. version_check_time
     * is written by checkAppVersion when a result with URL and version is handled.
     */
    private void checkUpdate() {
        // 未登录不检测更新
        if (UserSession.getInstance()
                .getUserId(getApplicationContext()) > 0) {
            LogUtil.debug(TAG, "检查更新");
            // 账号登录 每24h检查一次
            long last2 = PrefsUtil.getLong(getApplicationContext(),
                    "version_check_time", 0L);
            if (System.currentTimeMillis() - last2 > 86400000L) {
                ApiRequest request = new ApiRequest();
                request.checkVersion(getApplicationContext(), versionHandler);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // The argument is only written to the log.
        checkAppVersion(1522);
        refreshOnResume();
    }

    @Override protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "Main onPause");
    }

    /**
     * 检查所有的版本更新
     */
    final void checkAppVersion(int which) {
        LogUtil.debug(TAG, which + " 行调用版本更新 is_2100_show=" + is2100Shown);
        if (!is2100Shown) {
            if (serviceData != null) {
                LogUtil.debug(TAG, which + " 行调用版本更新  2");
                String downLoadUrl = serviceData.getFields().getUrl();
                String newVersion = serviceData.getFields().getClientVersion();
                String msg = serviceData.getMsg();
                if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(newVersion)) {
                    PrefsUtil
                            .putLong(getApplicationContext(), "version_check_time", System.currentTimeMillis());
                    switch (serviceData.getStatus()) {
                        case 1:
                            // 提示更新
                            showNewVersionDialog(newVersion, downLoadUrl, msg);
                            break;
                        case -1:// 提示重装
                            if (!TextUtils.equals(
                                    ScreenUtil.getVersionName(getApplicationContext()), newVersion)) {
                                // 部分机型 可能会重启 清除动态生成的记录 防止App不能正常启动回到主页面
                                SmartModeUtil.clearRecords(getApplicationContext());
                                KfjsqCommonDlg sweetAlertDialog = new KfjsqCommonDlg(this);
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.setTitleText(msg)
                                        .setConfirmText(getString(R.string.common_ok))
                                        .setSureClickListener(
                                                new UpdateClickListener(this, downLoadUrl, newVersion));
                                if (!isFinishing()) {
                                    // Cleared and marked only when the dialog is really shown, so
                                    // a finishing screen leaves the data for a later call.
                                    serviceData = null;
                                    is2100Shown = true;
                                    sweetAlertDialog.show();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Skips the dialog when the user chose to ignore this version or already runs it. The guard
     * flag is set before show, so a failed show still blocks later dialogs, and serviceData is
     * cleared only after a successful show.
     */
    private void showNewVersionDialog(String newVersion, final String downLoadUrl,
            final String msg) {
        // 没有忽略更新 && 版本号不相同
        if (!TextUtils.equals(PrefsUtil.getString(getApplicationContext(),
                "ignore_check_update", ""), newVersion) && !TextUtils
                .equals(ScreenUtil.getVersionName(getApplicationContext()), newVersion)) {
            MainKfjsqTabDialog tabDialog = new MainKfjsqTabDialog(this);
            tabDialog.setDialogModel(MainKfjsqTabDialog.DialogType.NewVersion);
            tabDialog.setContentText(msg)
                    .setNewVersionClickListener(
                            new NewVersionClickListener(this, downLoadUrl, newVersion));

            if (!isFinishing()) {
                try {
                    is2100Shown = true;
                    tabDialog.show();
                    serviceData = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests storage read and write permission; PermissionCallback receives the download URL and
     * message for the next step.
     */
    final void requestStoragePermission(final String downLoadUrl, final String msg) {
        checkPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new PermissionCallback(this, downLoadUrl, msg));
    }

    /**
     * Static and taking a plain Activity so VpnStateHandler can call it with the activity from its
     * weak reference; isFinishing is checked before building and again before showing.
     */
    private static void showVipDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        MainKfjsqTabDialog tabDialog = new MainKfjsqTabDialog(activity);
        tabDialog.setDialogModel(MainKfjsqTabDialog.DialogType.VIP);
        tabDialog.setScoreAndPrivilegeClickListener(new VipClickListener(activity));
        if (!activity.isFinishing()) {
            tabDialog.show();
        }
    }

    private void addFooter() {
        if (!isFinishing()) {
            // Adds the footer at most once, since both refreshHomeBlocks and refreshBlocks call
            // this.
            if (homeAdapter.getFootersCount() <= 0) {
                homeAdapter.addFootView(bottomView);
            }
        }
    }

    /**
     * Status 2 means Connected, 5 ConnectFailed and 4 NotConnect; other values change nothing.
     * Each accepted status refreshes the net-safe flag.
     */
    private void handleVpnStatus(int status) {
        if (status == 2) {
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.Connected);
            updateNetSafeFlag();
        } else if (status == 5) {
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.ConnectFailed);
            updateNetSafeFlag();
        } else if (status == 4) {
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
            updateNetSafeFlag();
        }
    }

    private void showFeedbackFrag(int type) {
        if (isFinishing()) {
            return;
        }
        // commitAllowingStateLoss lets the fragment be added even after the state has been saved,
        // where a plain commit would throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FeedbackFrag frag = FeedbackFrag.newInstance(type, this);
        frag.setListener(null);
        try {
            transaction.add(frag, "feedbackFrag");
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.debug(TAG, "feedback fragment show err");
        }
    }

    /**
     * 处理Vpn连接中发生的错误
     */
    private void handleVpnError(int code) {
        // 3030 resets the connected state and the switch, then, since it matches none of the codes
        // below, also reaches vpnErrorHandler. 3031, 3032 and 3034 clear vpn_authority_info and
        // show their own message; every other code goes to vpnErrorHandler.
        if (code == 3030) {
            if (isManualStop) {
                isManualStop = false;
            }
            KfjsqApplication.vpnConnected = false;
            PrefsUtil.putBoolean(getApplicationContext(),
                    "user_use_net_status", false);
            vpnSwitchView.setState(KfjsqVpnSwitchView.State.NotConnect);
        }
        if (code == 3031) {
            PrefsUtil.putString(getApplicationContext(),
                    "vpn_authority_info", "");
            showToast(getResources().getString(R.string.ine_err_3031));
        } else if (code == 3032) {
            PrefsUtil.putString(getApplicationContext(),
                    "vpn_authority_info", "");
            showToast(getResources().getString(R.string.ine_err_3032));
        } else if (code == 3034) {
            PrefsUtil.putString(getApplicationContext(),
                    "vpn_authority_info", "");
            showToast(getResources().getString(R.string.ine_err_3034));
        } else {
            vpnErrorHandler.handleError(getApplicationContext(), code);
        }
    }

    /**
     * 刷新首页底部内容
     */
    private void refreshBlocks(List<HomeBlockC> newBlocks) {
        List<HomeBlockC> oldCacheAds = readCachedBlocks();
        LogUtil.debug(TAG, "旧数据：" + oldCacheAds + "，新数据：" + newBlocks);
        if (oldCacheAds.size() > 0 && JsonUtil
                .toJson(oldCacheAds)
                .equalsIgnoreCase(JsonUtil
                        .toJson(newBlocks))) {
            LogUtil.debug(TAG, "新旧数据是相同的");
        } else {
            LogUtil.debug(TAG, "新数据");
            LogUtil.debug(TAG, " data(newBlockList):" + newBlocks);
            homeBlockCs.clear();
            homeBlockCs.addAll(newBlocks);
            homeAdapter.notifyDataSetChanged();
            LogUtil.debug(TAG, " data(mHomeBlockCs):" + homeBlockCs);
            addFooter();
            try {
                String json = JsonUtil
                        .toJson(newBlocks);
                if (!TextUtils.isEmpty(json)) {
                    PrefsUtil.putString(getApplicationContext(),
                            "key_home_block",
                            PrefsUtil.encode(json, false));
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "保存Ads失败：" + e.getMessage());
            }
        }
    }

    private int scaleDp(int oldDp, double scale) {
        // Truncates toward zero: 88 * 2.25 gives 198, and 180 * 1.333 gives 239.
        return (int) (oldDp * scale);
    }

    private void connectWithLines(final List<VpnLine> finalLines) {
        // ConnectRunnable receives this activity and the lines and runs on AsyncRunner, off the
        // main thread.
        AsyncRunner
                .execute(new ConnectRunnable(this, finalLines));
    }

    private void recordConnectStart(VpnLine vpnLine) {
        // A null line sends no event and leaves vpnStatMap with its earlier contents.
        if (vpnLine == null) {
            return;
        }
        AnalyticsUtil.onEvent(getApplicationContext(), "StartConnectVPN");
        vpnStatMap.clear();
        vpnStatMap.put("smart_mode", SmartModeUtil
                .isSmartMode(getApplicationContext()) ? 1 : 0);
        vpnStatMap.put("operator", ScreenUtil.getOperator(getApplicationContext()));
        vpnStatMap.put("mcc", ScreenUtil.getMcc(getApplicationContext()));
        vpnStatMap.put("mnc", ScreenUtil.getMnc(getApplicationContext()));
        vpnStatMap.put("line_name", AnalyticsUtil.formatName(vpnLine.getLineName()));
        vpnStatMap.put("line", vpnLine.getHost());
        vpnStatMap.put("port", vpnLine.getPort());
        vpnStatMap.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);

        LogUtil.debug(TAG, vpnLine.getHost());
    }

    private void connectInternal(ConnectParam param, List<VpnLine> lines) {
        isStarting = true;
        String packageRules = PrefsUtil.getPackageRules(getApplicationContext(),
                ineClient);
        List<Line> realLines = PrefsUtil.toLines(getApplicationContext(), lines);
        if (LineManager.isAutoSwitch(getApplicationContext())) {
            int checkPeriod = PrefsUtil
                    .getInt(getApplicationContext(), "lineSpeedCheckPeriod", 60 * 60);
            param.setSmart(true);
            param.setSmartTime(checkPeriod);
        } else {
            param.setSmart(false);
        }
        param.setLines(realLines);
        int mode = 1;// 普通协议
        VpnLine firstLine = null;
        if (lines != null && lines.size() > 0) {
            firstLine = lines.get(0);
        }
        // Worked out before connecting, so the stats describe whether this connect uses a
        // different line.
        isLineChanged = PrefsUtil.isLineChanged(getApplicationContext(), firstLine);

        if (firstLine != null) {
            if ("WS".equalsIgnoreCase(firstLine.getProvider())) {
                mode = 2;// 使用websocket协议
            }
            param.setIp(firstLine.getHost());
            param.setPort(firstLine.getPort());
        } else {
            param.setIp(realLines.get(0).getHost());
            param.setPort(realLines.get(0).getPort());
        }
        param.setFlowLimit(999999999L);
        param.setFlowCurrent(0L);
        IneRule rule = IniRuleParser.parse(packageRules);
        String dns = "8.8.8.8";
        String dnsType = "normaldns";
        boolean dnsOverTcp = true;
        if (rule != null) {
            Leaf dnsRoot = rule.getLeaf(IneRule.KEY_DNS);
            if (dnsRoot != null) {
                dns = dnsRoot.getDns();
                dnsType = dnsRoot.getDnsType();
                dnsOverTcp = dnsRoot.isDnsOverTcp();
            }
        }
        LogUtil.debug(TAG, "dns=" + dns + "  dnsType=" + dnsType + "  dnsOverTcp=" + dnsOverTcp + "  SmartTime="
                + param.getSmartTime());
        param.setDnsOverTcp(dnsOverTcp);
        // UDP-over-TCP follows the same flag as DNS-over-TCP, so a rule that disables one disables
        // both.
        param.setUdpOverTcp(dnsOverTcp);
        param.setDns(dns);
        param.setDnsType(dnsType);
        ineClient.connect(getApplicationContext(), param, mode,
                getString(R.string.main_title),
                R.drawable.logo, MainKfjsqActivity.class.getName(),
                getString(R.string.ine_notify_content),
                getString(R.string.ine_notify_title), "vpn", ineCallback);
    }

    /**
     * Chooses the time string passed into the image request options: with delay set it is the
     * current time; otherwise it is the stored KEY_MAIN_TOP_BG_UPDATE value, or the current time
     * when none is stored. The local drawable home_connect_bg is passed to two option calls, the
     * result goes to ImageLoadListener, and any failure is only logged.
     */
    private void loadTopBg(boolean delay) {
        long last2 = System.currentTimeMillis();
        if (!delay) {
            last2 = PrefsUtil.getLong(getApplicationContext(), "KEY_MAIN_TOP_BG_UPDATE", 0L);
            if (last2 > 0) {
            } else {
                last2 = System.currentTimeMillis();
            }
        }
        if (!isFinishing()) {
            try {
                com.bumptech.glide.request.g_2 options = new com.bumptech.glide.request.g_2()
                        .a(new com.bumptech.glide.f.d_2(String.valueOf(last2)))
                        .h(R.drawable.home_connect_bg)
                        .c(R.drawable.home_connect_bg);
                com.bumptech.glide.f_2.a(this)
                        .b()
                        .load("https://www.app.example/client/home_connect_bg.png")
                        .a(options)
                        .b(new ImageLoadListener(this));
            } catch (Exception e) {
                LogUtil.debug(TAG, "setTopBg失败" + e.getMessage());
            }
        }
    }

}
