/*
 * Reads values from the app's manifest meta-data and formats the device's Wi-Fi IPv4 address as
 * dotted text. Both meta-data readers fetch ApplicationInfo with GET_META_DATA, look up one key
 * and return the caller's default on any failure, so callers never see an exception. getIpAddress2
 * takes the integer address from WifiManager and formats it through intToIpString.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class AppInfoUtils {

    private static String logTag = "AppStateUtils";

    public static  String getIpAddress2(Context context) {
        WifiManager wifis = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentwifi = wifis.getConnectionInfo();
        return intToIpString(currentwifi.getIpAddress());
    }


    /**
     * Any non-null value is returned through String.valueOf, so numeric or boolean entries come
     * back as text. A missing key, an unknown package, or an absent meta-data bundle all return
     * defaultString; the absent bundle's lookup throws into the general catch.
     */
    public static String getMetaDataString(Context context, String name, String defaultString) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = info.metaData.get(name);
            if (obj != null) {
                return String.valueOf(obj);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.debug(logTag, name + "====获取渠道号出错了======>" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultString;
    }


    public static int getMetaDataInt(Context context, String name, int defaultInt) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = info.metaData.get(name);
            // A string value is parsed, so "12" gives 12, while "abc" keeps defaultInt. An Integer
            // is unboxed. Any other type, or a missing key, keeps the default.
            if (obj instanceof String) {
                Logger.debug(logTag, name + "====obj instanceof String======>" + obj.toString());
                try {
                    defaultInt = Integer.valueOf((String) obj);
                } catch (NumberFormatException ans) {
                    // 不是数字时保留默认值
                }
            } else if (obj instanceof Integer) {
                Logger.debug(logTag, name + "====obj instanceof Integer======>" + obj.toString());
                defaultInt = (int) obj;


            } else {
                Logger.debug(logTag, name + "====defaultValue======>" + defaultInt);
            }
            return defaultInt;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.debug(logTag, name + "====获取渠道号出错了======>" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultInt;
    }

    /**
     * The lowest byte becomes the first octet, matching WifiInfo's byte order: 0x0100A8C0 yields
     * 192.168.0.1.
     */
    private static String intToIpString(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

}
