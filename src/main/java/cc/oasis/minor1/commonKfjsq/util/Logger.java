/*
 * Forwards each call to LogUtil2.print at debug, info or error priority, so nothing is written
 * unless the build sets LOG_ENABLED, and a null tag is logged as "LogUtil2".
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.util.Log;

/**
 * Same logging as LogUtil2 under the names some screens use; output goes through LogUtil2.
 */
public class Logger {

    public static void log(String tag, String msg) {
        LogUtil2.print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil2.print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil2.print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtil2.print(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil2.print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtil2.print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        // The stack trace follows a line break in the same message, so one logcat entry carries
        // both.
        LogUtil2.print(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(e));
    }
}
