package cc.oasis.minor1.commonKfjsq.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device, screen and SIM facts used for request parameters, analytics and layout.
 */
public class DeviceInfo {
    private static final String TAG = "DeviceInfo";
    private static final String ANDROID_ID_KEY = "android_id";

    /**
     * The main screen, kept weakly so that settings pages can be opened from its task.
     */
    private static WeakReference<Activity> currentActivity;

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Converts pixels to dp.
     */
    public static int toDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * versionName of the installed app, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LogUtil2.log(TAG, "getVersionName failed: " + e.getMessage());
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Current time in milliseconds, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Two-letter country code of the SIM in upper case, "" without a SIM.
     */
    public static String getSimCountryIso2(Context context) {
        TelephonyManager tm = getTelephony(context);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return TextUtils.isEmpty(iso) ? "" : iso.toUpperCase(Locale.US);
    }

    public static String getSimOperatorNameOrEmpty(Context context) {
        TelephonyManager tm = getTelephony(context);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getOperator(Context context) {
        return getSimOperatorNameOrEmpty(context);
    }

    /**
     * Mobile country code (the first three digits of the SIM operator, or of the network operator
     * without a SIM), "" when unknown.
     */
    public static String getMcc(Context context) {
        String op = getOperatorNumeric(context);
        return op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /**
     * Mobile network code (the digits after the MCC), "" when unknown.
     */
    public static String getMnc(Context context) {
        String op = getOperatorNumeric(context);
        return op.length() > 3 ? op.substring(3) : "";
    }

    private static String getOperatorNumeric(Context context) {
        TelephonyManager tm = getTelephony(context);
        if (tm == null) {
            return "";
        }
        String op = tm.getSimOperator();
        if (TextUtils.isEmpty(op)) {
            op = tm.getNetworkOperator();
        }
        return op == null ? "" : op;
    }

    private static TelephonyManager getTelephony(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Hardware address used as the device mark: the one stored under "device_mark" once accepted,
     * else the MAC of wlan0 as 12 upper-case hex digits, else Constants.DEVICE_PRODUCT_CODE.
     */
    public static String getDeviceMark(Context context) {
        String stored = VpnUtils.getString(context, Constants.DEVICE_MARK_KEY, "");
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format(Locale.US, "%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil2.log(TAG, "getDeviceMark failed: " + e.getMessage());
        }
        return Constants.DEVICE_PRODUCT_CODE;
    }

    /**
     * Settings.Secure.ANDROID_ID, kept in preferences after the first read. from names the caller
     * for the log.
     */
    @SuppressLint("HardwareIds")
    public static String getStoredAndroidId(Context context, int from) {
        String androidId = VpnUtils.getString(context, ANDROID_ID_KEY, "");
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LogUtil2.log(TAG, "read android id failed: " + e.getMessage());
            }
            if (!TextUtils.isEmpty(androidId)) {
                VpnUtils.putString(context, ANDROID_ID_KEY, androidId);
            } else {
                androidId = "";
            }
        }
        LogUtil2.debug(TAG, "androidId for " + from + ": " + androidId);
        return androidId;
    }

    /**
     * Google advertising id saved under Constants.GOOGLE_AD_ID_KEY. Without Google Play services
     * nothing saves it, and this returns "".
     */
    public static String getAdvertisingId(Context context) {
        return VpnUtils.getString(context, Constants.GOOGLE_AD_ID_KEY, "");
    }

    /**
     * Device id in the order advertising id, Android ID, device mark.
     */
    public static String getDeviceId(Context context) {
        String id = getAdvertisingId(context);
        if (TextUtils.isEmpty(id)) {
            id = getStoredAndroidId(context, 1);
        }
        if (TextUtils.isEmpty(id)) {
            id = getDeviceMark(context);
        }
        return id;
    }

    /**
     * First non-loopback IPv4 address of the device, "" when there is none (no network).
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.log(TAG, "getLocalIpAddress failed: " + e.getMessage());
        }
        return "";
    }

    public static String getIpAddress() {
        return getLocalIpAddress();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean checkNotificationEnabled(Context context) {
        return isNotificationEnabled(context);
    }

    /**
     * Opens the notification settings of this app (the app details page before Android 8). When
     * context is not an Activity, the page is started from the remembered main screen if there is
     * one, otherwise as a new task.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        Context starter = context;
        if (!(starter instanceof Activity)) {
            Activity activity = currentActivity == null ? null : currentActivity.get();
            if (activity != null && !activity.isFinishing()) {
                starter = activity;
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        try {
            starter.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.log(TAG, "openNotificationSettings failed: " + e.getMessage());
        }
    }

    /**
     * Remembers activity as the current main screen, replacing the one remembered before.
     */
    public static void resetActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
