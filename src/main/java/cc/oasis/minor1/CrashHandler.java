/*
 * Catches uncaught exceptions for the whole process once init() makes this object the default
 * handler, keeping the previous handler in defaultHandler. uncaughtException asks handleException
 * to log the throwable's message, each stack frame, the app version and every readable static
 * field of Build. When handleException succeeds, which is the case for any non-null throwable, the
 * handler waits one second and then kills the process. The previous handler is called only when
 * the throwable is null.
 */
package cc.oasis.minor1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import java.lang.reflect.Field;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "UniException";
    /**
     * Created eagerly when the class loads, so the null branch in getInstance is not taken with
     * this initializer.
     */
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;


    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // init() is called here only when a new instance is created. Because the instance already
        // exists from class load, callers must call init() themselves to install the handler.
        if (instance == null) {
            instance = new CrashHandler();
            instance.init();
        }
        return instance;
    }


    /**
     * Returns false only for a null throwable. A non-null one is logged and returns true, even if
     * logging throws, because that exception is caught below.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            LogUtil2.log(TAG, "--------------------------------------------------");
            LogUtil2.log(TAG, ">>>>时间：" + DateUtil.getNowDateTime() + "\r\n");
            LogUtil2.log(TAG, "信息：" + ex.getMessage() + "\r\n");
            // Each stack frame is logged as four entries (line, class, file, method), numbered
            // from 0 at the innermost frame.
            for (int i = 0; i < ex.getStackTrace().length; i++) {
                LogUtil2.log(TAG, "****StackTrace" + i  + "\r\n");
                LogUtil2.log(TAG, "行数：" + ex.getStackTrace()[i].getLineNumber() + "\r\n");
                LogUtil2.log(TAG, "类名：" + ex.getStackTrace()[i].getClassName()  + "\r\n");
                LogUtil2.log(TAG, "文件：" + ex.getStackTrace()[i].getFileName() + "\r\n");
                LogUtil2.log(TAG, "方法：" + ex.getStackTrace()[i].getMethodName()  + "\r\n\r\n");

            }
            LogUtil2.log(TAG, "--------------------------------------------------");
            // Uses the application instance rather than a context tied to the crashing thread.
            collectDeviceInfo(KfjsqApplication.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is logged as the text "null" rather than being left out.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                LogUtil2.log(TAG, "versionName " + versionName);
                LogUtil2.log(TAG, "versionCode " + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.log(TAG, "an error occured when collect package info " + e.getMessage());
        }
        // Reads every declared field of Build by reflection; field.get(null) works for static
        // fields. A field that throws is logged on its own and the loop goes on to the next field.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (field.get(null) != null) {
                    LogUtil2.log(TAG, field.getName() + " : " + field.get(null).toString());
                }

            } catch (Exception e) {
                LogUtil2.log(TAG, "an error occured when collect crash info " + e.getMessage());

            }
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // The current default is saved before this handler replaces it, so uncaughtException can
        // delegate to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 异常时触发
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        // Delegates only when handleException returned false and a previous handler exists. Every
        // other case, including a null throwable with no previous handler, falls through to ending
        // the process.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统处理
            defaultHandler.uncaughtException(t, ex);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex1) {
                LogUtil2.log("error : ", ex1.getMessage());
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exits with status 1 after killProcess.
            System.exit(1);
        }
    }
}
