package cc.oasis.minor1.platformPush;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * Starts push in two steps. preInit runs on every start, before the user has agreed to the terms,
 * and registers nothing. init runs once the user has agreed: it registers the device with the push
 * service and reports the device token to the app's server as push type "UMPUSH".
 */
public class PushInitializer {

    private static final String TAG = "PushInitializer";

    public static void preInit(Context context, String channelCode) {
        // Only prepares the agent, so that the screens' onAppStart calls find one; no device data
        // leaves the phone before agreement.
        PushAgent.getInstance(context);
        LogUtil2.info(TAG, "push pre-init, channel " + channelCode);
    }

    public static void init(final Context context, String channelCode) {
        LogUtil2.info(TAG, "push init, channel " + channelCode);
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil2.info(TAG, "push registered, device token " + deviceToken);
                new ServerApi().reportPushId(context.getApplicationContext(), "UMPUSH");
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                LogUtil2.info(TAG, "push registration failed: " + errCode + " " + errDesc);
            }
        });
    }

    /**
     * True when this process is the app's main one, whose name is the package name. A process
     * whose name cannot be found counts as the main one.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, context.getPackageName());
    }
}
