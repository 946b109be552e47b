/*
 * Debug logging that, only while IS_LOG is true, writes each message to logcat and appends it with
 * a millisecond timestamp to a text file on external storage. IS_LOG is toggled by
 * V2rayUtils.switchLog.
 */
package com.evtatix.inesdk.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogRay {
    private static final String TAG = "Ray_Log";
    /**
     * Built once at class load, so the date prefix is the day the class loaded; a process that
     * keeps running past midnight keeps appending to that first day's file.
     */
    private static final String PATH_LOGS = Environment.getExternalStorageDirectory() + "/SpeedIn/" + getSystemData() + "SpeedInLog-ine.txt";
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    public static boolean IS_LOG = false;

    private static String getDate() {
        Calendar ca = Calendar.getInstance();
        return sdf.format(ca.getTime());
    }

    public static String getSystemData() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * The caller's tag is joined to the message as "tag.msg" because logcat always receives the
     * fixed class TAG.
     */
    public static void error(String TAG, String msg) {
        if (IS_LOG) {
            Log.e(LogRay.TAG, TAG + "." + msg);
            wToFile(TAG + "." + msg);
        }
    }

    /**
     * Synchronized so concurrent callers append whole lines; each call opens the file in append
     * mode and closes it in finally, and any I/O failure is printed and dropped so logging never
     * throws to the caller.
     */
    private static synchronized void wToFile(String text) {
        try {
            File file = new File(PATH_LOGS);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            FileWriter fileWriter = new FileWriter(PATH_LOGS, true);
            try {
                fileWriter.write(getDate() + " " + text + "\n");
            } finally {
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
