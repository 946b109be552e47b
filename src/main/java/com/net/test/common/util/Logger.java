package com.net.test.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log output of the network test module. Nothing is logged or saved unless isDebug is set.
 */
public class Logger {

    public static boolean isDebug = false;

    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * Saves fetched content under "nettest" in the temp directory (the app cache on Android) to
     * look at while debugging. Returns true only when the file was written.
     */
    public static boolean saveFile(byte[] data, String fileName) {
        if (!isDebug || data == null || fileName == null || fileName.length() == 0) {
            return false;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "nettest");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, new File(fileName).getName()));
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.d("Logger", "saveFile " + fileName + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
