package com.evtatix.inesdk.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evtatix.inesdk.AppConfig;
import com.evtatix.inesdk.IIneService;
import com.evtatix.inesdk.util.Const;
import com.evtatix.inesdk.util.LogRay;
import com.evtatix.inesdk.util.MessageUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.lang.ref.SoftReference;

/**
 * The VPN service behind V2rayUtils. Clients bind to it with the action
 * "&lt;package&gt;.SERVICE" and drive it through IIneService: start hands the rule config to the
 * engine, and when the engine reports it is connected it passes its setup argument to
 * startService, which builds the VPN interface from it.
 * <p>
 * The setup argument is a list of space-separated entries, each a letter and its comma-separated
 * values: "m,&lt;mtu&gt;", "a,&lt;address&gt;,&lt;prefix length&gt;", "r,&lt;route&gt;,&lt;prefix
 * length&gt;", "d,&lt;dns server&gt;", "s,&lt;search domain&gt;". Example:
 * "m,1500 a,26.26.26.1,30 r,0.0.0.0,0 d,8.8.8.8".
 */
public class V2RayVpnService extends android.net.VpnService implements ServiceControl {
    private static final String TAG = "V2RayVpnService";
    private static final int NOTIFICATION_ID = 1;
    private static final String DEFAULT_CHANNEL_ID = "vpn";

    private ParcelFileDescriptor mInterface;
    private String mAppList = "";
    private String mSessionName = "";

    private final IIneService.Stub mBinder = new IIneService.Stub() {
        @Override
        public int getMode() {
            return (int) ine.Ine.INE_MODE_TUN;
        }

        @Override
        public boolean getState() {
            return V2RayServiceManager.INSTANCE.getV2rayPoint().isRunning();
        }

        /**
         * Argument meaning as V2rayUtils sends them: app list (JSON array of package names, or
         * ""), rule config, notification icon, activity opened from the notification, title,
         * content, channel id, local DNS switch.
         */
        @Override
        public void start(String appList, String ruleConfig, int smallIcon, String activityName,
                          String title, String content, String channelId, boolean enableLocalDns) {
            mAppList = appList == null ? "" : appList;
            mSessionName = title == null ? "" : title;
            V2RayServiceManager.INSTANCE.setServiceControl(new SoftReference<ServiceControl>(V2RayVpnService.this));
            V2RayServiceManager.INSTANCE.startV2rayPoint(ruleConfig, smallIcon, activityName, title, content, channelId);
        }

        @Override
        public void stop(boolean isLog) {
            V2RayServiceManager.INSTANCE.stopV2rayPoint("");
            stopService();
            MessageUtil.INSTANCE.sendMsg2UI(V2RayVpnService.this, AppConfig.MSG_STATE_STOP_SUCCESS,
                    Const.ErrorCode.INE_DISCONNECT_SUCCESS, Const.Message.INE_STOP_SUCCESS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    /**
     * V2rayUtils.bindService starts this service in the foreground on Android 8+, so the
     * notification from the intent's extras is shown right away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            sendNotify(intent.getIntExtra("smallIcon", 0), intent.getStringExtra("activityName"),
                    intent.getStringExtra("title"), intent.getStringExtra("content"),
                    intent.getStringExtra("channelId"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeInterface();
        super.onDestroy();
    }

    @Override
    public Service getService() {
        return this;
    }

    /**
     * Builds and opens the VPN interface from the engine's setup argument, replacing any open
     * one. With a non-empty app list only those apps are routed through it.
     */
    @Override
    public void startService(String setupArg) {
        LogRay.error(TAG, "startService setup=" + setupArg);
        Builder builder = new Builder();
        if (setupArg != null) {
            for (String entry : setupArg.trim().split("\\s+")) {
                String[] parts = entry.split(",");
                if (parts.length < 2 || parts[0].length() != 1) {
                    continue;
                }
                switch (parts[0].charAt(0)) {
                    case 'm':
                        builder.setMtu(Integer.parseInt(parts[1]));
                        break;
                    case 'a':
                        builder.addAddress(numericAddress(parts[1]), Integer.parseInt(parts[2]));
                        break;
                    case 'r':
                        builder.addRoute(numericAddress(parts[1]), Integer.parseInt(parts[2]));
                        break;
                    case 'd':
                        builder.addDnsServer(numericAddress(parts[1]));
                        break;
                    case 's':
                        builder.addSearchDomain(parts[1]);
                        break;
                    default:
                        break;
                }
            }
        }
        if (!TextUtils.isEmpty(mAppList)) {
            String[] apps = new Gson().fromJson(mAppList, String[].class);
            if (apps != null) {
                for (String app : apps) {
                    try {
                        builder.addAllowedApplication(app);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogRay.error(TAG, "app not installed: " + app);
                    }
                }
            }
        }
        builder.setSession(mSessionName);
        closeInterface();
        mInterface = builder.establish();
        LogRay.error(TAG, "VPN interface " + (mInterface != null ? "established" : "not established"));
    }

    /**
     * Closes the VPN interface and ends the service's foreground state.
     */
    @Override
    public void stopService() {
        closeInterface();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public Boolean vpnProtect(int socket) {
        return protect(socket);
    }

    /**
     * Shows the running-VPN notification and keeps the service in the foreground. Without a
     * channel id the "vpn" channel is used, and without an icon the app icon.
     */
    @Override
    public void sendNotify(int smallIcon, String activityName, String title, String content, String channelId) {
        String channel = TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL_ID : channelId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(smallIcon != 0 ? smallIcon : getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);
        if (!TextUtils.isEmpty(activityName)) {
            Intent open = new Intent().setClassName(this, activityName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                piFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, piFlags));
        }
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * The engine hands over IP literals only, so this never looks a name up.
     */
    private static InetAddress numericAddress(String literal) {
        try {
            return InetAddress.getByName(literal);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("not an IP address: " + literal, e);
        }
    }

    private void closeInterface() {
        if (mInterface != null) {
            try {
                mInterface.close();
            } catch (IOException e) {
                LogRay.error(TAG, "close VPN interface: " + e);
            }
            mInterface = null;
        }
    }
}
