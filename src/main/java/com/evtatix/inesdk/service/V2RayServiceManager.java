/*
 * Singleton that wraps one native IneInstance and links it to a host service held softly through
 * ServiceControl, with all state in static fields. setServiceControl should come first: it stores
 * the reference and passes the package path and Go context to the instance, while startV2rayPoint
 * and stopV2rayPoint return silently when no live service is set. The instance reports back
 * through V2RayCallback: status 2 leads to startService with the VPN setup argument, status 0
 * stops the service, error codes 3031 and 3034 notify the UI and stop it, and protect requests go
 * to vpnProtect.
 */
package com.evtatix.inesdk.service;

import android.app.Service;
import android.content.Context;

import com.evtatix.inesdk.util.LogRay;
import com.evtatix.inesdk.util.MessageUtil;
import com.evtatix.inesdk.util.V2rayUtils;

import go.Seq;

import ine.IneDelegate;
import ine.IneInstance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * v2ray服务管理类
 */
public class V2RayServiceManager {

    private final static String TAG = V2RayServiceManager.class.getSimpleName();


    public static List<Object> dnsServers;

    private static final class V2RayCallback implements IneDelegate {

        @Override
        public final long onStatusChanged(long l, long s) {
            LogRay.error(TAG, "V2RayServiceManager onEmitStatus 1 l=" + l + "  s=" + s);
            // The first argument selects the lifecycle action, and the second is an error code
            // checked separately below, so a single call can both set up or stop the service and
            // report 3031 or 3034.
            if (l == 2L) {
                // The setup argument is read from the instance when state 2 is reported, then
                // passed through setupParam to startService.
                setupParam(v2rayPoint.getVPNSetupArg());
            } else if (l == 0L) {
                if (serviceControl != null && serviceControl.get() != null) {
                    if (serviceControl.get().getService() != null) {
                        serviceControl.get().stopService();
                    }
                }
            }


            // Both error codes post message 33 with the code to the UI before stopping the
            // service; nothing is sent when the reference, its target or the Service is null.
            if (3031 == s) {
                if (serviceControl != null && serviceControl.get() != null) {
                    if (serviceControl.get().getService() != null) {
                        Service mService = serviceControl.get().getService();
                        MessageUtil.INSTANCE.sendMsg2UI(mService, 33, 3031, "Token不存在");
                        serviceControl.get().stopService();
                    }
                }
            } else if (3034 == s) {
                // token 过期
                if (serviceControl != null && serviceControl.get() != null) {
                    if (serviceControl.get().getService() != null) {
                        Service mService = serviceControl.get().getService();
                        MessageUtil.INSTANCE.sendMsg2UI(mService, 33, 3034, "token过期");
                        serviceControl.get().stopService();
                    }
                }
            }
            // The return value is 0 whichever branch ran.
            return 0L;
        }

        @Override
        public final long protect(long l) {
            LogRay.error(TAG, "V2RayServiceManager protect" + " " + "l=" + l);
            SoftReference<ServiceControl> serviceControl = INSTANCE.getServiceControl();
            // Returns 0 when vpnProtect succeeds or when no service is reachable, and 1 only when
            // a live service refuses; the long descriptor is narrowed to int for the call.
            return serviceControl != null && serviceControl.get() != null
                    ? (serviceControl.get().vpnProtect((int) l) ? 0L : 1L) : 0L;
        }

        public void setupParam(String s) {
            LogRay.error(V2RayServiceManager.TAG, "V2RayServiceManager setup" + " " + "setup" + " " + "setup" + " " + "s=" + s);

            SoftReference serviceControl = INSTANCE.getServiceControl();
            if (serviceControl != null) {
                ServiceControl current = (ServiceControl) serviceControl.get();
                if (current != null) {
                    // A failure inside startService is printed and swallowed, so it does not
                    // propagate back into the native callback.
                    try {
                        ((ServiceControl) current).startService(s);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

        }

    }


    /**
     * A soft reference lets the service be collected, so code here checks both the field and get()
     * for null before use.
     */
    @Nullable
    public static SoftReference<ServiceControl> serviceControl;

    private void showNotification(int l, String title, String w, String configV2Ray, String s) {
        LogRay.error(TAG, "V2RayServiceManager showNotification ");
        if (serviceControl == null || serviceControl.get() == null) {
            return;
        }
        if (serviceControl.get().getService() == null) {
            return;
        }
        serviceControl.get().sendNotify(l, title, w, configV2Ray, s);
    }

    public final void setServiceControl(@Nullable SoftReference<ServiceControl> control) {
        LogRay.error(TAG, "V2RayServiceManager setServiceControl ");
        serviceControl = control;
        // context stays null when any link in the chain is missing, and then the package name and
        // Seq context are left unchanged.
        Context context = null;

        Service service;
        if (control != null) {
            ServiceControl current = control.get();
            if (current != null) {
                if ((service = current.getService()) != null) {
                    context = service.getApplicationContext();
                }
            }
        }

        if (context != null) {
            // The instance gets its package path from the service's application context before it
            // is started.
            v2rayPoint.setPackageName(V2rayUtils.INSTANCE.packagePath(context));
            Seq.setContext(context);
        }

    }

    @NonNull
    public final IneInstance getV2rayPoint() {
        return v2rayPoint;
    }

    @NonNull
    public static final IneInstance v2rayPoint;

    static {
        LogRay.error(V2RayServiceManager.class.getSimpleName(),
                "V2RayServiceManager 静态代码块初始化");
        // INSTANCE is assigned before v2rayPoint is built; the callback given to IneInstance
        // reaches both through these static fields.
        INSTANCE = new V2RayServiceManager();
        v2rayPoint = new IneInstance(new V2RayCallback());
    }

    @Nullable
    public SoftReference<ServiceControl> getServiceControl() {
        return serviceControl;
    }


    public static final V2RayServiceManager INSTANCE;

    public final void startV2rayPoint(String GeneratedV2rayConfig,
                                      int l, String title, String w,
                                      String configV2Ray, String s) {
        LogRay.error(TAG, "V2RayServiceManager startV2rayPoint ");
        if (serviceControl == null || serviceControl.get() == null) {
            return;
        }
        if (serviceControl.get().getService() == null) {
            return;
        }
        Service mService = serviceControl.get().getService();
        IneInstance v2rayPoint = getV2rayPoint();
        // A start request while the instance already runs posts 32/3053 instead of starting it
        // again.
        if (!v2rayPoint.isRunning()) {
            try {
                LogRay.error(TAG, " GeneratedV2rayConfig =====2===>" + GeneratedV2rayConfig);
                v2rayPoint.start(GeneratedV2rayConfig, 0L);
                LogRay.error(TAG, "inesdk version = " + v2rayPoint.checkVersion());
                // isRunning is checked again after start: true posts 31/3022 and shows the
                // notification, while false or a thrown exception posts 32/3051.
                if (v2rayPoint.isRunning()) {
                    LogRay.error(TAG, "wifiin IsRunning");
                    MessageUtil.INSTANCE.sendMsg2UI(mService, 31, 3022, "vpn启动成功");
                    showNotification(l, title, w, configV2Ray, s);
                } else {
                    LogRay.error(TAG, "wifiin fail Running");
                    MessageUtil.INSTANCE.sendMsg2UI(mService, 32, 3051, "vpn启动失败");
                }
            } catch (Exception ex) {
                LogRay.error(TAG, "wifiin fail Exception");
                LogRay.error(mService.getPackageName(), ex.toString());
                MessageUtil.INSTANCE.sendMsg2UI(mService, 32, 3051, "vpn启动失败");
            }
        } else {
            LogRay.error(TAG, "VPN 已经开启了，不要再来了");
            MessageUtil.INSTANCE.sendMsg2UI(mService, 32, 3053, "vpn 已经启动，请断开后重连");
        }
    }

    public final void stopV2rayPoint(String config) {
        if (serviceControl == null || serviceControl.get() == null) {
            return;
        }
        if (serviceControl.get().getService() == null) {
            return;
        }
        IneInstance v2rayPoint = getV2rayPoint();
        // shutdown runs only when a live service is set and the instance is running, and any
        // exception it throws is logged, not rethrown.
        if (v2rayPoint.isRunning()) {
            try {
                v2rayPoint.shutdown();
            } catch (Exception ex) {
                LogRay.error(TAG, "断开发生异常 ： " + ex.toString());
            }
        }

    }

    /**
     * The private constructor leaves INSTANCE as the only object of this class.
     */
    private V2RayServiceManager() {
    }


}
