/*
 * Runs a foreground service whose custom notification works as a VPN on/off switch with a
 * line-name label, and starts or stops connections from taps on it. Taps arrive as broadcasts that
 * actionReceiver passes to handleCommandIntent, which stops the tunnel, starts one through
 * startVpnByMode, or opens an activity. startVpnByMode either picks a line directly or waits for
 * VpnLineManager auto-selection. connectInBackground then gets connection parameters on
 * BackgroundExecutor, and connectV2ray hands a config to the V2ray library. The library's state
 * broadcasts come back through handleBroadcast, which sets the shared KfjsqApplication flags,
 * closes the analytics timer using statusParams and redraws the notification; asynchronous results
 * return through connectResultHandler and loginCheckHandler.
 */
package cc.oasis.minor1.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqUI.intelligentmodel.KfjsqIntelligentModelMainActivity;
import cc.oasis.minor1.KfjsqUI.main.MainActivity;
import cc.oasis.minor1.KfjsqUI.main.VpnConnector;
import cc.oasis.minor1.KfjsqUI.main.VpnMessageCodes;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.LanguageUtil;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.Constants;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VpnNotifyService extends Service {

    /**
     * Fired by tapping the line-name text in the notification; handleCommandIntent then opens
     * either the intelligent-model screen or the home scheme.
     */
    public static final String SET_NET_SAFE_ACTION = "cc.oasis.minor1.set_net_safe_action";
    /**
     * Content intent of every foreground notification built in updateNotification, so a tap on the
     * notification body outside the switch and line-name views lands here.
     */
    public static final String WIDGET_TO_MAIN_ACTION = "cc.oasis.minor1.widget_to_main";
    /**
     * Another component sends this after a language switch; the service reapplies its locale and
     * redraws the notification.
     */
    public static final String CHANGE_SERVICE_LANGUAGE_ACTION = "cc.oasis.minor1.change_service_language";
    /**
     * Value of the "cmd" extra that openMainActivity puts on the MainActivity intent.
     */
    public static final String START_VPN_CMD = "start_vpn";
    private static final String logTag = VpnNotifyService.class.getSimpleName();
    /**
     * Fired by the switch image in the notification; handled as a connect or disconnect request in
     * handleCommandIntent.
     */
    private static final String NOTIFY_VPN_ACTION = "cc.oasis.minor1.notification.vpn";
    /**
     * Shared by the channel created here, the service's own notifications and the notification the
     * V2ray library builds in connectV2ray, so all of them post to one silent channel.
     */
    public static String channelId = "vpn";
    private static String channelName = "VPN Notification";

    /**
     * Created in onCreate and handed out by onBind; it is null until onCreate has run.
     */
    private VpnNotificationBinder binder;
    private final int defaultMode = 1;
    /**
     * Each received intent is offered to both handlers in turn; each one checks the action itself
     * and ignores actions it does not know.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.debug(logTag, "onreceive" + intent.toURI());
            handleCommandIntent(context, intent);
            handleBroadcast(context, intent);
        }
    };
    /**
     * Callback for ServerApi.refreshUserIdentity. If the login method has no bound account (3 with no
     * phone, 4 with no email, both only when userId is above DEBUG_FLAG_ID; or 2 with neither
     * phone nor hasQqOrWechatAccount), it opens the main screen. Otherwise it starts mode 0. When
     * unset, the login method defaults to 2.
     */
    private final Handler loginCheckHandler = new Handler(new Handler.Callback() {

        // Returning false lets Handler fall back to its own handleMessage, which does nothing
        // here, so the callback is the only effect.
        public boolean handleMessage(@NonNull Message msg) {
            //判断用户当前的登录方式，是否有账号数据
            int loginMethod = VpnUtils.getInt(getApplicationContext(), "login_method", 2);
            long userId = UserSession.getInstance().getUserId(getApplicationContext());
            String phoneAccount = UserSession.getInstance().getPhoneAccount(getApplicationContext());

            if (loginMethod == 3 && userId > Constants.DEBUG_FLAG_ID && TextUtils.isEmpty(phoneAccount)) {
                openMainActivity();
            } else if (loginMethod == 4 && userId > Constants.DEBUG_FLAG_ID && TextUtils.isEmpty(UserSession.getInstance().getEmailAccount(getApplicationContext()))) {
                openMainActivity();
            } else if (loginMethod == 2 && TextUtils.isEmpty(phoneAccount) && !UserSession.getInstance().hasQqOrWechatAccount(getApplicationContext())) {
                openMainActivity();
            } else {
                // Mode 0 is stored as connectStartMode, and any value other than 2 connects
                // normally, so the start takes the same path as mode 1.
                startVpnByMode(0);
            }
            return false;
        }
    });
    /**
     * Built once in initRemoteViews and then changed in place by updateNotification and the
     * refreshLineVipStatus callback; each change only shows after updateNotification posts the
     * views again through startForeground.
     */
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    /**
     * Chosen before stopping the tunnel and read when key 41 arrives in handleBroadcast. 2
     * restarts in protection-only mode, 1 restarts a normal connect, and 0 leaves the VPN off. For
     * example, tapping the switch while connected with the net guard on stores 2, so once the stop
     * broadcast arrives, startVpnByMode(2) brings protection back.
     */
    private int pendingConnectMode = 0;
    /**
     * Breaks the cycle in which updateNotification asks refreshLineVipStatus for a name and the
     * name callback calls updateNotification again; while this is true, the redraw uses the views
     * as they are.
     */
    private boolean skipLineRefresh = false;
    /**
     * Receives connect outcomes from other threads and handles them on the looper this service was
     * created on. 260 comes from connectInBackground when no valid connect param exists even after
     * a refresh. 261 comes from connectV2ray when no config can be built. 0x1001 carries the
     * requestLines result: arg1 is the result code, arg2 the start mode, obj the line list. Each
     * failure clears vpnConnecting so the switch accepts taps again.
     */
    private final Handler connectResultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VpnMessageCodes.MSG_AUTH_FAILED:     //没有获得鉴权信息
                    // The flag is cleared before the redraw so the next switch tap is handled
                    // instead of being ignored as an attempt still in progress.
                    KfjsqApplication.vpnConnecting = false;
                    updateNotification(State.Close);
                    statusParams.put("status", 0);
                    statusParams.put("code", 4000);
                    statusParams.put("msg", "没有获得鉴权信息");
                    statusParams.put("is_auto", VpnLineManager.isAutoMode(getApplicationContext()));
                    AnalyticsTracker.trackTimerEnd(getApplicationContext(), "StartConnectVPN", statusParams);
                    openMainActivity();
                    break;
                case 261:      //获取规则文件失败
                    KfjsqApplication.vpnConnecting = false;
                    statusParams.put("status", 0);
                    statusParams.put("code", 0);
                    statusParams.put("msg", "获取规则文件失败");
                    statusParams.put("is_auto", VpnLineManager.isAutoMode(getApplicationContext()));
                    //没有获取到连接信息统计
                    AnalyticsTracker.trackTimerEnd(getApplicationContext(), "StartConnectVPN", statusParams);
                    openMainActivity();
                    break;
                case 0x1001:
                    //有连接信息、发起连接
                    if (msg.arg1 == 1 && msg.obj != null) {
                        List<VpnLine> lines = (List<VpnLine>) msg.obj;
                        if (lines.size() > 0) {
                            // The first auto-selected line is saved as the selected line so a
                            // later single-line start can move on from it with getNextLine.
                            VpnLineManager.setSelectedLine(getApplicationContext(), lines.get(0));
                            // The acceleration mode is read again at this point instead of being
                            // carried in the message, so a change made while the lines were
                            // loading is the one that gets used.
                            int smartMode = AppDataHelper.getAccelerationMode(getApplicationContext());
                            connectInBackground(lines.get(0), smartMode, msg.arg2);
                        } else {
                            //服务器有返回结果但是list为空
                            KfjsqApplication.vpnConnecting = false;
                            updateNotification(State.Close);
                            openMainActivity();
                        }
                        return true;
                    }
                    KfjsqApplication.vpnConnecting = false;
                    updateNotification(State.Close);
                    openMainActivity();
                    break;
            }
            return true;
        }
    });
    /**
     * Analytics payload for a single connect attempt. fillStatusParams clears and fills it when
     * the attempt starts, and the result paths add status, code and msg before trackTimerEnd
     * closes the "StartConnectVPN" timer.
     */
    protected Map<String, Object> statusParams = new HashMap<>();

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context createLocaleContext(Context context) {
        Locale locale = LanguageUtil.getLocale(context, 183);
        if (locale == null) return context;

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Reacts to the V2ray library's state broadcast, selected by the "key" extra. 1 only redraws
     * the switch from vpnConnected; 31 is a successful start; 32 is a failed start; 2 clears
     * vpnConnected without saving it; 41 clears and saves the off state and then runs any
     * reconnect queued in pendingConnectMode.
     */
    private void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppConfig.BROADCAST_ACTION_ACTIVITY.equals(action)) {
            int key = intent.getIntExtra("key", 0);
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("message");
            switch (key) {
                case 1:
                    if (KfjsqApplication.vpnConnected) {
                        updateNotification(State.Open);
                    } else {
                        updateNotification(State.Close);
                    }
                    break;
                case 31:
                    KfjsqApplication.vpnConnecting = false;
                    LogUtil2.debug(logTag, "---------------------- V2RAY_START_SUCCESS -------------------------");
                    // A start in mode 2 runs the protection-only config from connectV2ray, so it
                    // counts as not connected and the saved status and the switch both stay off.
                    if (KfjsqApplication.connectStartMode == 2) {
                        KfjsqApplication.vpnConnected = false;
                        VpnUtils.putBoolean(getApplicationContext(),
                                "user_use_net_status", false);
                        updateNotification(State.Close);
                    } else {
                        KfjsqApplication.vpnConnected = true;
                        VpnUtils.putBoolean(getApplicationContext(),
                                "user_use_net_status", true);
                        updateNotification(State.Open);
                        // Only attempts started through connectV2ray set this flag. Clearing it at
                        // once means a repeated success or failure broadcast cannot close the
                        // analytics timer a second time.
                        if (KfjsqApplication.connectStartedByService) {
                            KfjsqApplication.connectStartedByService = false;
                            statusParams.put("status", 1);
                            statusParams.put("msg", msg);
                            statusParams.put("is_auto", VpnLineManager.isAutoMode(getApplicationContext()));
                            AnalyticsTracker.trackTimerEnd(getApplicationContext(), "StartConnectVPN", statusParams);
                        }
                    }
                    break;
                case 32:
                    KfjsqApplication.vpnConnecting = false;
                    updateNotification(State.Close);
                    if (KfjsqApplication.connectStartedByService) {
                        KfjsqApplication.connectStartedByService = false;
                        statusParams.put("status", 0);
                        statusParams.put("code", code);
                        statusParams.put("msg", msg);
                        statusParams.put("is_auto", VpnLineManager.isAutoMode(getApplicationContext()));
                        AnalyticsTracker.trackTimerEnd(getApplicationContext(), "StartConnectVPN", statusParams);
                    }
                    break;
                case 2:
                    KfjsqApplication.vpnConnected = false;
                    updateNotification(State.Close);
                    break;
                case 41:
                    KfjsqApplication.vpnConnected = false;
                    VpnUtils.putBoolean(getApplicationContext(),
                            "user_use_net_status", false);
                    updateNotification(State.Close);
                    // Only modes 1 and 2 trigger a restart; 0, or anything else, just returns the
                    // switch to off.
                    if (pendingConnectMode == 2) {
                        startVpnByMode(pendingConnectMode);
                    } else if (pendingConnectMode == 1) {
                        startVpnByMode(pendingConnectMode);
                    }
                    // Reset so that a later stop started somewhere else does not replay an old
                    // reconnect.
                    pendingConnectMode = 0;
                    break;
            }
        }
    }

    /**
     * Records the mode in connectStartMode, where handleBroadcast reads it once the start
     * succeeds. With acceleration mode 2 it connects the line after the saved game line, and only
     * when the user is VIP and the line has privilege; otherwise nothing starts. If there is no
     * next line, the main screen opens instead. In every other acceleration mode, the user's line
     * pattern decides between a direct single-line connect and asynchronous auto-selection.
     */
    private void startVpnByMode(int mode) {
        KfjsqApplication.connectStartMode = mode;
        int smartMode = AppDataHelper.getAccelerationMode(getApplicationContext());
        if (smartMode == 2) {
            if (mode == 2) {
                // Mode 2 skips choosing a line; VpnConnector starts the protection VPN with no
                // extra argument.
                VpnConnector.startVpnProtection(getApplicationContext(), null);
            } else {
                VpnLine preLine = VpnLineManager.getInstance().getSelectedGameLineSaved(getApplicationContext());
                VpnLine line = VpnLineManager.getInstance().getNextLine(preLine);
                if (line != null) {
                    if (UserSession.getInstance().isVip(getApplicationContext()) && VpnLineManager.getInstance().hasPrivilege(line)) {
                        KfjsqApplication.vpnConnecting = true;
                        fillStatusParams(line, smartMode);
                        connectInBackground(line, smartMode, mode);
                    }
                } else {
                    openMainActivity();
                }
            }
        } else {

            if (mode == 2) {
                VpnConnector.startVpnProtection(getApplicationContext(), null);
                return;
            }

            // MODE_NONE sends the user to choose a pattern; MODE_SINGLE connects straight away.
            // MODE_GAME_GROUP and MODE_VIP first check that the user qualifies, and any other
            // pattern goes straight to auto-selection below.
            int linePattern = VpnLineManager.getSelectMode(getApplicationContext());
            if (linePattern == VpnLineManager.MODE_NONE) {//如果没有选择连接模式，跳转到页面选择连接模式
                openMainActivity();
                return;
            } else if (linePattern == VpnLineManager.MODE_SINGLE) {
                VpnLine preLine = VpnLineManager.getSelectedLine(getApplicationContext());
                VpnLine line = VpnLineManager.getInstance().getNextLine(preLine);
                if (line != null && UserSession.getInstance().isVip(getApplicationContext())
                        && VpnLineManager.getInstance().hasPrivilege(line)) {
                    KfjsqApplication.vpnConnecting = true;
                    fillStatusParams(line, linePattern);
                    connectInBackground(line, smartMode, mode);
                }
                return;
            } else if (linePattern == VpnLineManager.MODE_GAME_GROUP) {
                GroupLine lineTopGroup = VpnLineManager.getSelectedGroup(getApplicationContext());
                // A game group needs a VIP user and a selected group whose privilege is not 0;
                // when these hold, the code falls through to auto-selection instead of returning.
                if (!UserSession.getInstance().isVip(getApplicationContext()) || lineTopGroup == null || lineTopGroup.getPrivilege() == 0) {
                    openMainActivity();
                    return;
                }
            } else if (linePattern == VpnLineManager.MODE_VIP) {//vip自动选路，是vip连接
                if (!UserSession.getInstance().isVip(getApplicationContext())) {
                    openMainActivity();
                    return;
                }
            }
            // vpnConnecting is set before the asynchronous lookup so taps on the switch are
            // ignored until connectResultHandler either connects or clears the flag.
            KfjsqApplication.vpnConnecting = true;
            fillStatusParams(null, linePattern);
            // The result is packed into a 0x1001 message with the result code in arg1 and the
            // start mode in arg2, so the connect resumes on connectResultHandler's looper whatever
            // thread delivers onResult.
            VpnLineManager.getInstance().autoSelectLine(this, new VpnLineManager.LineResultListener() {
                @Override
                public void onProgress(int total) {
                }

                @Override
                public void onResult(int result_code, List<VpnLine> list) {
                    Message msg = connectResultHandler.obtainMessage();
                    msg.what = 0x1001;
                    msg.arg1 = result_code;
                    msg.arg2 = mode;
                    msg.obj = list;
                    connectResultHandler.sendMessage(msg);
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        //设置默认声音为静音
        notificationChannel.setSound(null, null);
        //关闭指示灯
        notificationChannel.enableLights(false);
        //设置震动频率
        notificationChannel.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Channels exist only from API 26; below that nothing is created and the notification builders
     * ignore the channel id.
     */
    public static void ensureNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        }
    }

    /**
     * Both broadcast PendingIntents use request code 0 but carry different actions, so Android
     * keeps them as two separate PendingIntents. The switch starts out showing the off image until
     * the first updateNotification.
     */
    private void initRemoteViews(Context context) {
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_vpn);
        PendingIntent broadcastPending = PendingIntent.getBroadcast(context, 0, new Intent(NOTIFY_VPN_ACTION), 0);
        remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, R.drawable.switch_vpn_off);
        remoteViews.setOnClickPendingIntent(R.id.id_notify_vpn_switch, broadcastPending);

        PendingIntent broadcastPending3 = PendingIntent.getBroadcast(context, 0, new Intent(SET_NET_SAFE_ACTION), 0);
        remoteViews.setOnClickPendingIntent(R.id.id_notify_line_name, broadcastPending3);
    }


    private void openMainActivity() {
        // Closes the notification shade first so the activity that is about to open is not hidden
        // behind it.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.setAction("cc.oasis.minor1.main.start_vpn");
        activityIntent.putExtra("cmd", START_VPN_CMD);
        // NEW_TASK is required when starting an activity from a service context; CLEAR_TOP reuses
        // a MainActivity that is already open instead of stacking a new copy.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(activityIntent);
        // Also sends the same action as a broadcast, so an already running screen that listens for
        // it can react as well.
        sendBroadcast(new Intent("cc.oasis.minor1.main.start_vpn"));
    }

    /*处理service控制和语言切换*/
    private void handleCommandIntent(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil2.debug(logTag, "handleCommandIntent: action = " + action);
        // For a VIP user, taps during a connect are ignored. A connected tunnel is stopped and
        // pendingConnectMode chooses what follows the stop broadcast. With only the net guard on,
        // any open tunnel is stopped first; otherwise a mode 1 connect starts directly. With
        // everything off, the account is checked before connecting.
        if (NOTIFY_VPN_ACTION.equals(action)) { /*控制通知*/
            LogUtil2.debug(logTag, "控制Vpn");
            if (UserSession.getInstance().isVip(getApplicationContext())) { //vip
                if (KfjsqApplication.vpnConnecting) {
                    //在连接状态中
                } else if (KfjsqApplication.vpnConnected && KfjsqApplication.netSafe) { //已连接,网络安卫已打开
                    // Stopping while the net guard is on queues mode 2, so protection comes back
                    // once the full connection is down.
                    pendingConnectMode = 2;
                    V2rayUtils.INSTANCE.stopVService();
                } else if (KfjsqApplication.vpnConnected) {  //已连接
                    pendingConnectMode = 0;
                    V2rayUtils.INSTANCE.stopVService();
                } else if (KfjsqApplication.netSafe) { //网络安卫打开
                    LogUtil2.debug(logTag, "控制Vpn  2");
                    pendingConnectMode = 1;
                    // If a tunnel is already open, it is stopped first and the queued mode 1
                    // connect runs from key 41 in handleBroadcast; otherwise the connect starts at
                    // once.
                    if (V2rayUtils.INSTANCE.isOpenVPN(getApplicationContext())) {
                        LogUtil2.debug(logTag, "控制Vpn  3");
                        V2rayUtils.INSTANCE.stopVService();
                    } else {
                        LogUtil2.debug(logTag, "控制Vpn  4");
                        startVpnByMode(1);
                    }
                } else {
                    ServerApi api = new ServerApi();
                    // The refresh result arrives at loginCheckHandler, which either opens the main
                    // screen for an account with no binding or starts mode 0.
                    api.refreshUserIdentity(436, getApplicationContext(), loginCheckHandler);
                }
            } else { //无vip权限
                // A user without VIP can still turn off a running tunnel from the notification,
                // but turning it on always goes through the main screen.
                if (KfjsqApplication.vpnConnected) {
                    pendingConnectMode = 0;
                    V2rayUtils.INSTANCE.stopVService();
                } else {
                    openMainActivity();
                }
            }
        } else if (CHANGE_SERVICE_LANGUAGE_ACTION.equalsIgnoreCase(action)) {
            // Only the in-place resource update matters here; the text redraw below then picks up
            // strings in the new language.
            wrapContextLocale(this);
            // The views and manager are created in onCreate; before that there is nothing to
            // redraw.
            if (notificationManager != null && remoteViews != null) {
                if (KfjsqApplication.vpnConnected) {
                    updateNotification(State.Open);
                } else {
                    updateNotification(State.Close);
                }
            }
        } else if ("cc.oasis.minor1.changer_net_safe_action".equalsIgnoreCase(action)) {
            if (KfjsqApplication.vpnConnected) {
                updateNotification(State.Open);
            } else {
                updateNotification(State.Close);
            }
        } else if (WIDGET_TO_MAIN_ACTION.equalsIgnoreCase(action)) {
            reportCustomizedClick("other", "");
            SpeedinRouter.openScheme(getApplicationContext(), "speedin://home");
        } else if (SET_NET_SAFE_ACTION.equalsIgnoreCase(action)) {  //智能网络安卫
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            // With the net guard on and no connection, the line-name area opens the
            // intelligent-model screen tagged with position "notify"; in every other case it
            // records a click and opens the home scheme.
            if (!KfjsqApplication.vpnConnected && KfjsqApplication.netSafe) {//未连接但是已经开启了网络安卫
                Intent startIntent = new Intent(this, KfjsqIntelligentModelMainActivity.class);
                startIntent.putExtra("position", "notify");
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            } else {
                reportCustomizedClick("other", "");
                SpeedinRouter.openScheme(getApplicationContext(), "speedin://home");
            }
        }
    }

    /*启动连接*/
    private void connectV2ray(VpnLine connectLine, ConnectParam param, final int smartMode, int startMode) {
        final String config = VpnUtils.buildConfig(getApplicationContext(), connectLine);
        // No config means no rules can be built, so 261 is posted and connectResultHandler ends
        // the attempt and opens the main screen.
        if (config == null) {
            Message msg = connectResultHandler.obtainMessage();
            msg.what = 261;
            connectResultHandler.sendMessage(msg);
            return;
        }
        // Set before calling connect so that the key 31 or 32 broadcast for this attempt is the
        // one that closes the analytics timer.
        KfjsqApplication.connectStartedByService = true;
        String new_config = config;
        List<String> delAppList = null;
        // Protection-only mode rewrites the config text so that PROXY and DIRECT outbounds route
        // to REJECT. The match needs the exact spacing shown, and the DIRECT match also needs the
        // trailing comma: for example, "outboundTag": "DIRECT", becomes "outboundTag": "REJECT",.
        if (startMode == 2) {
            new_config = config.replace("\"outboundTag\": \"PROXY\"", "\"outboundTag\": \"REJECT\"");
            new_config = new_config.replace("\"outboundTag\": \"DIRECT\",", "\"outboundTag\": \"REJECT\",");
        } else {
            // Only acceleration mode 1 outside mode 2 passes VpnUtils' app list; every other case
            // sets apps to null.
            if (smartMode == 1) {
                delAppList = VpnUtils.getAppList(getApplicationContext());
            }
        }
        // The stored ConnectParam object is filled in place with the line's host, port, password,
        // method and provider, and local DNS is turned off.
        param.setApps(delAppList);
        param.setHost(connectLine.getHost());
        param.setPassword(connectLine.getPassword());
        param.setMethod(connectLine.getMethod());
        param.setPort(connectLine.getPort());
        param.setProvider(connectLine.getProvider());
        param.setEnableLocalDns(false);
        // The result is not returned here; it arrives later as the library broadcast that
        // handleBroadcast handles under keys 31 and 32.
        V2rayUtils.INSTANCE.connect(getApplicationContext(), param, new_config,
                R.drawable.logo, MainActivity.class.getName(),
                getString(R.string.ine_notify_content), getString(R.string.ine_notify_title), channelId);
    }

    private Context wrapContextLocale(Context newBase) {
        // Before API 26 the locale is left as the system set it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createLocaleContext(newBase);
        }
        return newBase;
    }

    /**
     * Starts the "StartConnectVPN" timer and rebuilds statusParams from scratch for this attempt.
     * is_popup is true when VpnService.prepare returns a consent intent, which means the system
     * permission dialog has not yet been accepted.
     */
    private void fillStatusParams(VpnLine connectLine, int startMode) {
        KfjsqApplication appContext = KfjsqApplication.getInstance();
        AnalyticsTracker.trackTimerStart(appContext, "StartConnectVPN");/*统计开始连接*/
        statusParams.clear();
        statusParams.put("smart_mode", AppDataHelper.getAccelerationMode(appContext));
        statusParams.put("operator", DeviceInfo.getOperator(appContext));
        statusParams.put("mcc", DeviceInfo.getMcc(appContext));
        statusParams.put("mnc", DeviceInfo.getMnc(appContext));
        if (VpnService.prepare(getApplicationContext()) != null) {
            statusParams.put("is_popup", true);
        } else {
            statusParams.put("is_popup", false);
        }
        int line_tag = VpnUtils.getInt(appContext,
                "is_change_line", VpnLineManager.MODE_NONE);
        // The last pattern used is saved under "is_change_line". For example, if MODE_NONE is
        // stored and a MODE_VIP start arrives, MODE_VIP is saved and true is reported; the next
        // MODE_VIP start reports false. For MODE_SINGLE with a known line, VpnUtils decides
        // whether the line itself changed.
        if (line_tag == startMode) {//线路模式未更改
            if (startMode == VpnLineManager.MODE_SINGLE && connectLine != null) {
                statusParams.put("is_change_line", VpnUtils.isLineChanged(appContext, connectLine));
            } else {
                statusParams.put("is_change_line", false);
            }
        } else {
            VpnUtils.putInt(appContext,
                    "is_change_line", startMode);
            statusParams.put("is_change_line", true);
        }

        String lineName = "";
        // The two auto modes use fixed labels, a game group uses its group name, and any other
        // value uses the line's name, host and port. When connectLine is null in that last case,
        // the name stays empty.
        if (startMode == VpnLineManager.MODE_VIP) {
            lineName = "会员自动选路";
        } else if (startMode == VpnLineManager.MODE_FREE) {
            lineName = "免费自动选路";
        } else if (startMode == VpnLineManager.MODE_GAME_GROUP) {
            GroupLine lineTopGroup = VpnLineManager.getSelectedGroup(appContext);
            if (lineTopGroup != null) lineName = lineTopGroup.getGroupName();
        } else {
            if (connectLine != null) {
                lineName = AnalyticsTracker.getChineseLineName(connectLine.getLineName());
                statusParams.put("line", connectLine.getHost());
                statusParams.put("port", connectLine.getPort());
            }
        }
        statusParams.put("line_name", lineName);
        // Saved as 1 or 0, not as a boolean.
        statusParams.put("network_guard", KfjsqApplication.netSafe ? 1 : 0);
        statusParams.put("page_title", "widget");
    }


    /**
     * Does nothing unless the "notification_use_switch" preference is true and the views exist. An
     * Open redraw asks for a fresh line name unless skipLineRefresh is set, and labels the net
     * guard state; a Close redraw shows the guard note or asks for a new line name. Both then post
     * the views through startForeground. Any exception is printed and dropped, so a failed redraw
     * leaves the previous notification showing.
     */
    private void updateNotification(State state) {  /*更新notify界面*/
        if (!VpnUtils.getBoolean(this, "notification_use_switch", false)) {//没有使用控制栏开关的
            return;
        }
        if (remoteViews == null) {
            return;
        }
        try {
            int switchImgId;
            if (State.Open == state) { //开启状态
                switchImgId = R.drawable.switch_vpn_on;
                if (!skipLineRefresh) {
                    refreshLineVipStatus();
                }
                // When the guard is on and connected, the guard icon and the second note show;
                // when the guard is on but not connected, the icon is hidden and the first note
                // shows; when the guard is off, the line name from refreshLineVipStatus stays.
                if (KfjsqApplication.netSafe && KfjsqApplication.vpnConnected) {
                    remoteViews.setViewVisibility(R.id.id_net_safe_icon, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.id_notify_line_name,
                            getApplicationContext().getResources().getString(R.string.main_net_safe_note_2));
                } else if (KfjsqApplication.netSafe) {
                    remoteViews.setViewVisibility(R.id.id_net_safe_icon, View.GONE);
                    remoteViews.setTextViewText(R.id.id_notify_line_name,
                            getApplicationContext().getResources().getString(R.string.main_net_safe_note_1));
                } else {
                    remoteViews.setViewVisibility(R.id.id_net_safe_icon, View.GONE);
                }
            } else if (State.Close == state) { //关闭状态
                switchImgId = R.drawable.switch_vpn_off;
                remoteViews.setViewVisibility(R.id.id_net_safe_icon, View.GONE);
                // With the guard on, the line-name area shows the guard note instead of asking for
                // a line name.
                if (KfjsqApplication.netSafe) {
                    remoteViews.setTextViewText(R.id.id_notify_line_name,
                            getApplicationContext().getResources().getString(R.string.main_net_safe_note_1));
                } else if (!skipLineRefresh) {
                    refreshLineVipStatus();
                }
            } else {
                return;
            }
            // notificationManager is only set in onCreate, so an early call logs and skips
            // posting.
            if (remoteViews != null && notificationManager != null) {
                remoteViews.setImageViewResource(R.id.id_notify_vpn_switch, switchImgId);
                PendingIntent broadcastPending2 = PendingIntent.getBroadcast(this, 0, new Intent(WIDGET_TO_MAIN_ACTION), 0);
                LogUtil2.debug(logTag, " Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                // Calling startForeground again with the same id replaces the notification that is
                // showing. Id 2 is used on API 26 exactly and id 1 on every other level.
                if (Build.VERSION.SDK_INT > 26) {
                    startForeground(1, new NotificationCompat.Builder(this, channelId)
                            .setContent(remoteViews)
                            .setSmallIcon(R.drawable.notify_logo)
                            .setContentTitle("星途加速正在为您服务")
                            .setContentText("星途加速正在为您服务")
                            .setContentIntent(broadcastPending2).build());
                } else if (Build.VERSION.SDK_INT == 26) {
                    startForeground(2, new NotificationCompat.Builder(this, channelId)
                            .setContent(remoteViews)
                            .setSmallIcon(R.drawable.notify_logo)
                            .setContentTitle("星途加速正在为您服务")
                            .setContentText("星途加速正在为您服务")
                            .setContentIntent(broadcastPending2).build());
                } else {
                    // Below API 26 the platform builder is used without a channel id, since
                    // channels do not exist there.
                    Notification.Builder builder = new Notification.Builder(this)
                            .setContent(remoteViews)
                            .setSmallIcon(R.drawable.notify_logo)
                            .setContentTitle("星途加速正在为您服务")
                            .setContentText("星途加速正在为您服务")
                            .setContentIntent(broadcastPending2);
                    LogUtil2.debug(logTag, "============ 低版本系统 =============");
                    startForeground(1, builder.build());
                }
            } else {
                LogUtil2.debug(logTag, " Build.VERSION.SDK_INT  mNotificationManager == null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the notification click actions, the language and net-guard change actions, and
     * the VPN library's state broadcast. The receiver is not exported, so only broadcasts sent
     * from this app reach it.
     */
    private void registerActionReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFY_VPN_ACTION);
        intentFilter.addAction("cc.oasis.minor1.changer_net_safe_action");
        intentFilter.addAction(WIDGET_TO_MAIN_ACTION);
        intentFilter.addAction(SET_NET_SAFE_ACTION);
        intentFilter.addAction(CHANGE_SERVICE_LANGUAGE_ACTION);

        intentFilter.addAction(AppConfig.BROADCAST_ACTION_ACTIVITY);
        VpnUtils.registerNotExported(context, actionReceiver, intentFilter);
    }

    /**
     * Turns the preference on first, because updateNotification returns early without it; this is
     * the step that puts the service into the foreground. It is called from onCreate,
     * onStartCommand and the binder's start.
     */
    private void refreshSwitchState() {
        VpnUtils.putBoolean(this, "notification_use_switch", true);
        if (KfjsqApplication.vpnConnected) {
            updateNotification(State.Open);
        } else {
            updateNotification(State.Close);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached, so the service's resources
        // resolve strings in the chosen language from the start.
        super.attachBaseContext(wrapContextLocale(newBase));
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: the manager and the views must exist before refreshSwitchState; otherwise
        // updateNotification returns early or skips startForeground, and no notification is shown.
        binder = new VpnNotificationBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initRemoteViews(this);
        registerActionReceiver(this);
        refreshSwitchState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.debug(logTag, "=====1=====VpnNotifyService onStartCommand");
        refreshSwitchState();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // The binder's stop may already have removed the receiver, so the exception from a
            // second unregister is swallowed.
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void reportCustomizedClick(@NonNull String clickPosition, @NonNull String clickContent) {
        Map<String, Object> params = new HashMap<>();
        params.put("click_position", clickPosition);
        params.put("click_content", clickContent);
        // is_start_app is true when the click happens while MainActivity is not open.
        params.put("is_start_app", !KfjsqApplication.getInstance().isMainActivityOpen());
        AnalyticsTracker.track(this, "CustomizedClick", params);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reads the stored connection parameters on BackgroundExecutor. If they are invalid, it calls
     * refreshAuthority and reads them again straight away, so a refreshed value is only seen if
     * refreshAuthority has stored it by the time it returns. connectV2ray then runs on that same
     * background task; failure goes to connectResultHandler as MSG_AUTH_FAILED.
     */
    private void connectInBackground(VpnLine connectLine, int smartMode, int startMode) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                ConnectParam connectParam = AppDataHelper.getVpnConnectParam(context);
                if (!AppDataHelper.isConnectParamValid(connectParam)) {
                    ServerApi api = new ServerApi();
                    api.refreshAuthority(context, 4);
                    connectParam = AppDataHelper.getVpnConnectParam(context);
                }
                if (AppDataHelper.isConnectParamValid(connectParam)) { /*更新完参数再次判断*/
                    connectV2ray(connectLine, connectParam, smartMode, startMode);
                } else {
                    connectResultHandler.sendEmptyMessage(VpnMessageCodes.MSG_AUTH_FAILED);
                }
            }
        });
    }

    private void refreshLineVipStatus() {
        // Asks VpnLineManager for the line name to show. Result code 3 shows the SVIP badge, 2
        // shows the VIP badge, and any other code hides the badge.
        VpnLineManager.getInstance().getLineNameAsync(this, 2, new VpnLineManager.LineNameListener() {
            @Override
            public void onLineName(int result_code, String line_name) {
                LogUtil2.debug(logTag, "topGroupId:" + result_code + "  " + line_name);
                remoteViews.setTextViewText(R.id.id_notify_line_name, line_name);
                switch (result_code) {
                    case 3:
                        remoteViews.setViewVisibility(R.id.id_net_line_vip, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.id_net_line_vip, R.drawable.notify_line_svip);
                        break;
                    case 2:
                        remoteViews.setViewVisibility(R.id.id_net_line_vip, View.VISIBLE);
                        remoteViews.setImageViewResource(R.id.id_net_line_vip, R.drawable.notify_ine_vip);
                        break;
                    default:
                        remoteViews.setViewVisibility(R.id.id_net_line_vip, View.GONE);
                        break;
                }
                // The redraw is posted to connectResultHandler's looper with skipLineRefresh held
                // true. For example, an Open redraw there skips refreshLineVipStatus, posts the
                // views with the new name and badge, and then the finally block clears the flag
                // for later redraws.
                connectResultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        skipLineRefresh = true;
                        try {
                            updateNotification(KfjsqApplication.vpnConnected ? State.Open : State.Close);
                        } finally {
                            skipLineRefresh = false;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        wrapContextLocale(this);
    }

    private enum State {Open, Close}

    /**
     * Clients bound through IVpnNotification call start to enable and show the switch notification
     * and stop to remove it.
     */
    public class VpnNotificationBinder extends IVpnNotification.Stub {

        @Override
        public void start() throws RemoteException {
            refreshSwitchState();
        }

        @Override
        public void reportStatus(int used_time, long remain_time, boolean state, float net_speed,
                                 double flow, String curService) throws RemoteException {

        }

        /**
         * Drops the foreground notification and unregisters the receiver. Clearing the preference
         * makes any later updateNotification return early until start or onStartCommand turns it
         * back on.
         */
        @Override
        public void stop() {
            LogUtil2.debug(logTag, "关闭notify");
            stopForeground(true);
            try {
                unregisterReceiver(actionReceiver);

            } catch (Exception e) {
            }
            VpnUtils.putBoolean(VpnNotifyService.this, "notification_use_switch", false);
        }
    }
}
