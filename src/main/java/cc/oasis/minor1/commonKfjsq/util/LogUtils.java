package cc.oasis.minor1.commonKfjsq.util;

import android.util.Log;

/**
 * Same logging as LogUtil2 under the names some screens use; output goes through LogUtil2.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        LogUtil2.print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil2.print(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil2.print(Log.ERROR, tag, msg);
    }
}
