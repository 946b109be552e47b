/*
 * Singleton ServiceConnection that prepares a proxy rule, binds to V2RayVpnService and drives its
 * start and stop over the IIneService binder, reporting outcomes as UI broadcasts. init or
 * bindService sets the broadcast actions; connect validates the auth key and rule, randomises the
 * inbound port, fills placeholders, parses the result and binds. onServiceConnected then asks
 * VpnService.prepare whether user consent is needed, launching StartVPN if so, or calls
 * serviceStart directly. All calls share the fields below, so serviceStart relies on state left by
 * connect, and stopVService sets isClickStop so the later disconnect is reported as success.
 */
package com.evtatix.inesdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.IIneService;
import com.evtatix.inesdk.JNI;
import com.evtatix.inesdk.StartVPN;
import com.evtatix.inesdk.dto.ConnectParam;
import com.evtatix.inesdk.dto.Params;
import com.evtatix.inesdk.dto.V2rayConfig;
import com.evtatix.inesdk.service.V2RayVpnService;

import androidx.annotation.NonNull;

import java.util.Random;

public class V2rayUtils implements ServiceConnection {

    private static final String TAG = "V2rayUtils";
    public static final V2rayUtils INSTANCE = new V2rayUtils();
    /**
     * Set only by connect; while null, onServiceConnected stops after storing the binder, and
     * onStartFail's broadcast fails inside MessageUtil's catch.
     */
    private Context mContext = null;
    private int smallIcon = 0;
    private String activityName = "";
    private String title = "快帆正在运行中";
    private String content = "快帆正在运行中";
    private String channelId = "vpn";

    private V2rayUtils() {
    }

    /**
     * JSON array of the apps from ConnectParam, or "" when none were given; handed to the service
     * by serviceStart.
     */
    private String appList = "";
    private String ruleConfig = "";
    private boolean enableLocalDns = false;

    /**
     * The channel is built with IMPORTANCE_HIGH, but setImportance runs before registration, so it
     * is registered with IMPORTANCE_NONE. The id is returned for the caller to store and pass to
     * the service.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(Context context) {
        LogRay.error(TAG, "V2RayServiceManager createNotificationChannel ");
        String channelId = "vpn";
        String channelName = "VPN Notification";
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.DKGRAY);
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }
        return channelId;
    }

    /**
     * Delegates to the native JNI encryptor; a Java exception or an UnsatisfiedLinkError, as when
     * the native library is not loaded, is logged and yields "".
     */
    public static String getEncryptor(String param, boolean isEn) {
        String result = "";
        try {
            result = JNI.getInstance().getEncrypt(param,isEn);
        } catch (Exception | UnsatisfiedLinkError e) {
            LogRay.error(TAG, e.toString());
        }
        return result;
    }

    /**
     * Like getEncryptor but decrypts. In connect an empty result reaches Gson.fromJson, which
     * returns null for empty input, so the user sees error 3049.
     */
    public static String getEncryptordec(String param,boolean isEn) {
        String result = "";
        try {
            result = JNI.getInstance().getDecrypt(param,isEn);
        }  catch (Exception | UnsatisfiedLinkError e) {
            LogRay.error(TAG, e.toString());
        }
        return result;
    }

    /**
     * Set by stopVService just before stopping, so onServiceDisconnected can tell a requested stop
     * from an unexpected loss.
     */
    private boolean isClickStop = false;

    /**
     * 开启服务失败
     */
    private void onStartFail(int errorCode, String message) {
        ineState = false;
        MessageUtil.INSTANCE.sendMsg2UI(mContext, 32,
                errorCode,
                message);

    }
    /**
     * Sets the broadcast actions and notification settings, then starts V2RayVpnService (in the
     * foreground from Android O) and binds to it. mContext is not set, so the resulting
     * onServiceConnected only stores the binder and starts no VPN. An empty channelId on O or
     * later is replaced by the "vpn" channel.
     */
    public void bindService(Context context,int smallIcon, String activityName, String title, String content, String channelId){
        if (context != null) {
            AppConfig.ANG_PACKAGE = context.getPackageName();
            AppConfig.BROADCAST_ACTION_SERVICE = context.getPackageName() + ".action.service";
            AppConfig.BROADCAST_ACTION_ACTIVITY = context.getPackageName() + ".action.activity";
        }else {
            LogRay.error(TAG, "context is null,bind service fail ! ");
            return;
        }
        this.smallIcon = smallIcon;
        this.activityName = activityName;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        if (TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.channelId = createNotificationChannel(context);
        }
        Intent startIntent = new Intent(context, V2RayVpnService.class);
        startIntent.setAction(String.format(Const.SERVICE, context.getPackageName()));
        startIntent.putExtra("smallIcon", smallIcon);
        startIntent.putExtra("activityName", activityName);
        startIntent.putExtra("title", title);
        startIntent.putExtra("content", content);
        startIntent.putExtra("channelId", this.channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
        boolean b = context.bindService(startIntent, this, Context.BIND_AUTO_CREATE);
        LogRay.error(TAG, "bindService = " + b);
    }
    /**
     * 连接服务
     */
    public final void connect(
            Context ctx,
            ConnectParam param,
            String ruleConfig,
            int smallIcon,
            String activityName,
            String title,
            String content,
            String channelId) {
        this.mContext = ctx;
        this.smallIcon = smallIcon;
        this.activityName = activityName;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        if (TextUtils.isEmpty(channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.channelId = createNotificationChannel(ctx);
        }

        Context application = ctx.getApplicationContext();
        JNI.getInstance().verified(application);

        String authKey = param.getAuthKey();
        if (TextUtils.isEmpty(authKey)) {
            onStartFail(3048, "authkey参数为空");
            return;
        }
        String ruleRaw = ruleConfig;
        if (TextUtils.isEmpty(ruleRaw)) {
            onStartFail(3046, "RULE参数为空");
            return;
        }
        try {
            // Rewrites the first "port" after "inbounds" up to the next comma. For `"port":
            // 10808,` the span `port": 10808` becomes `port": 1083`, since nextInt(9) + 1080 gives
            // 1080 to 1088. String.replace swaps every identical span in the rule, not only the
            // first. Without a following comma, substring throws and the rule is kept as given.
            int port_start = ruleRaw.indexOf("inbounds");
            int index_start = ruleRaw.indexOf("port", port_start);
            int index_stop = ruleRaw.indexOf(",", index_start);
            String des = ruleRaw.substring(index_start, index_stop);
            Random rand = new Random();
            int rNum = rand.nextInt(9) + 1080;
            String ruleAfter = "port\": " + rNum;
            ruleRaw = ruleRaw.replace(des, ruleAfter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ruleAfter = ruleRaw;
        String ruleFinal = ruleAfter;

        // SPEEDIN rules take the user id from the decrypted auth key plus credentials, OS, host
        // and port from the parameters. VLESS rules take only host and port. Any other provider
        // keeps the rule after the port rewrite.
        if ("SPEEDIN".equalsIgnoreCase(param.getProvider())) {
            LogRay.error(TAG, "数据前");
            String authKey_decrypt = getEncryptordec(authKey,false);
            LogRay.error(TAG, "数据解密后");
            Params p = null;
            try {
                p = new Gson().fromJson(authKey_decrypt, Params.class);
            } catch (Exception e) {
                LogRay.error(TAG, "数据解密 异常 " + e.toString());
                e.printStackTrace();
            }
            if (p == null) {
                onStartFail(3049, "authkey参数错误");
                return;
            }

            ruleFinal = ruleAfter.replace("${userId}", String.valueOf(p.getUserId()))
                    .replace("${token}", param.getToken())
                    .replace("${method}", param.getMethod())
                    .replace("${password}", param.getPassword())
                    .replace("${os}", Const.OS)
                    .replace("${address}", param.getHost())
                    .replace("${port}", String.valueOf(param.getPort()));
        } else if ("VLESS".equalsIgnoreCase(param.getProvider())) {//vless
            ruleFinal = ruleAfter
                    .replace("${address}", param.getHost())
                    .replace("${port}", String.valueOf(param.getPort()));
        }
        V2rayConfig config = null;
        try {
            // A JSON syntax error and a null result both end as 3047, so the rule must be valid
            // V2rayConfig JSON after substitution.
            config = new Gson().fromJson(ruleFinal, V2rayConfig.class);
        } catch (Exception e) {
            LogRay.error(TAG, " 规则文件不可用 " + e.toString());
        }
        if (config == null) {
            onStartFail(3047, "RULE参数不可用");
            return;
        } else {
            LogRay.error(TAG, " 规则文件 ");
        }
        String domainName = V2rayConfigUtil.getFirstServerAddress(config);
        LogRay.error(TAG, " domainName " + domainName);
        if (TextUtils.isEmpty(domainName)) {
            onStartFail(3050, "address参数为空");
            return;
        }


        this.ruleConfig = ruleFinal;
        enableLocalDns = param.isEnableLocalDns();
        if (param.getApps() != null && param.getApps().size() > 0) {
            appList = new Gson().toJson(param.getApps());
        } else {
            appList = "";
        }

        Intent connIntent = new Intent(ctx, V2RayVpnService.class);
        connIntent.setAction(String.format(Const.SERVICE, ctx.getPackageName()));
        // Binding rather than starting: the VPN itself is launched from onServiceConnected once
        // the binder arrives.
        boolean b = ctx.bindService(connIntent, this, Context.BIND_AUTO_CREATE);
        LogRay.error(TAG, "bindService = " + b);

    }


    /**
     * Sets the package-scoped broadcast actions without starting the service; MessageUtil needs
     * these before any broadcast can reach the app.
     */
    public void init(Context context) {
        AppConfig.ANG_PACKAGE = context.getPackageName();
        AppConfig.BROADCAST_ACTION_SERVICE = context.getPackageName() + ".action.service";
        AppConfig.BROADCAST_ACTION_ACTIVITY = context.getPackageName() + ".action.activity";
    }

    /**
     * Last known VPN state: refreshed by isOpenVPN, cleared by onStartFail.
     */
    private boolean ineState = false;

    /**
     * 获取当前状态
     */
    public boolean isOpenVPN(Context ctx) {
        LogRay.error(TAG, "=====isOpenVPN=====1===  ineState = " + ineState);
        if (bgService != null) {
            LogRay.error(TAG, "=====isOpenVPN=====2=== ineState = " + ineState);
            try {
                ineState = bgService.getState();
                LogRay.error(TAG, "=====isOpenVPN=====3=== ineState = " + ineState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ineState = false;
        }
        LogRay.error(TAG, "=====isOpenVPN=====4===  ineState = " + ineState);
        return ineState;
    }

    private IIneService bgService = null;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogRay.error(TAG, "==================service bind success=========================");
        bgService = IIneService.Stub.asInterface(service);
        if (mContext == null) {
            return;
        }
        Intent intent = VpnService.prepare(mContext);
        if (intent != null) {
            Intent intent1 = new Intent(mContext, StartVPN.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mContext.startActivity(intent1);
        } else {
            LogRay.error(TAG, "intent == null");
            serviceStart(Const.State.USER_OK);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogRay.error(TAG, "===================== -1 ====================");
        try {
            this.bgService = null;
        } catch (Exception e) {
            LogRay.error(TAG, "INEServiceConnection.onServiceDisconnected() exception!");
        }
        if (isClickStop) {
            isClickStop = false;
            MessageUtil.INSTANCE.sendMsg2UI(mContext, 41, Const.ErrorCode.INE_DISCONNECT_SUCCESS, "vpn断开成功  s");
        } else {
            onStartFail(3030, "vpn异常断开");
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {

    }

    @Override
    public void onNullBinding(ComponentName name) {

    }

    /**
     * 获取路径
     */
    public final
    @NonNull
    String packagePath(@NonNull Context ctx) {
        // Strips "files" from the files directory path, so /data/user/0/pkg/files gives
        // /data/user/0/pkg/. replace removes every occurrence, including any inside the package
        // name.
        return ctx.getFilesDir().toString().replace("files", "");
    }


    /**
     * 开启服务
     */
    public void serviceStart(int userSelect) {
        if (userSelect == Const.State.USER_CANCEL) {
            LogRay.error(TAG, "userSelect=用户拒绝开启vpn");
            onStartFail(3025, "用户拒绝开启vpn");
            return;
        }else if (userSelect == Const.State.ACTIVITY_NOT_FOUND_EXCEPTION) {
            LogRay.error(TAG, "userSelect=" + Const.Message.ACTIVITY_NOT_FOUND_EXCEPTION);
            onStartFail(Const.ErrorCode.ACTIVITY_NOT_FOUND_EXCEPTION, Const.Message.ACTIVITY_NOT_FOUND_EXCEPTION);
            return;
        }
        if (this.bgService != null) {
            LogRay.error(TAG, "serviceStart() bgService != null");
            try {
                bgService.start(appList, ruleConfig, smallIcon, activityName, title, content, channelId, enableLocalDns);
            } catch (RemoteException e) {
                LogRay.error(TAG, "serviceStart() bgService RemoteException = " + e.toString());
                onStartFail(3006, "INE服务初始化失败");
                e.printStackTrace();
            }
        } else {
            LogRay.error(TAG, "serviceStart() bgService 为空了");
            onStartFail(3006, "INE服务初始化失败");
        }
    }

    /**
     * 停止服务
     */
    public final void stopVService() {
        // Does nothing when no binder is held. isClickStop is set before the stop call so the
        // disconnect that may follow is reported as success.
        if (bgService != null) {
            try {
                LogRay.error(TAG, "     stopVService()");
                this.isClickStop = true;
                this.bgService.stop(false);
            } catch (RemoteException e) {
                LogRay.error(TAG, "stopVService() exception!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 开关日志
     */
    public final void switchLog(Context ctx, boolean in) {
        // Changes logging for this process at once and also persists the choice under the key
        // "aabbcc" in VPreferences.
        LogRay.IS_LOG = in;
        VPreferences.setBoolean(ctx, "aabbcc", in);
    }


}
