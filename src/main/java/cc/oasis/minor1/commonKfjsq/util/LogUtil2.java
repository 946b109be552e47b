package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.util.Log;

import cc.oasis.minor1.BuildConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * App log helper. Messages are written to logcat only when the build has LOG_ENABLED set; the
 * debug flag of the build also decides which server host the app talks to.
 */
public class LogUtil2 {

    /**
     * Writes one line to logcat when logging is enabled for this build. A null message is logged
     * as "null" instead of making Log throw.
     */
    static void print(int priority, String tag, String msg) {
        if (BuildConfig.LOG_ENABLED) {
            Log.println(priority, tag == null ? "LogUtil2" : tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * True for debug builds, which talk to the development host.
     */
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    /**
     * Reads a whole file from assets as UTF-8 text. Returns "" when the file cannot be read.
     */
    public static String readAsset(String fileName, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log("LogUtil2", "readAsset " + fileName + " failed: " + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads a file from assets line by line (UTF-8). Returns an empty list when the file cannot be
     * read; lines read before an error are kept.
     */
    public static List<String> readLines(String fileName, Context context) {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            log("LogUtil2", "readLines " + fileName + " failed: " + e.getMessage());
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
