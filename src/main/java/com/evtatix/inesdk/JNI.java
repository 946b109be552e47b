/*
 * Loads the native library "ine-security" when the class is initialised and exposes its functions
 * through one shared instance. These are calls that take an Android Context, text encryption and
 * decryption with a flag, and a set of no-argument getters that each return a String from native
 * code.
 */
package com.evtatix.inesdk;

import android.content.Context;

import com.evtatix.inesdk.util.LogRay;

public class JNI {
    private static String TAG = JNI.class.getSimpleName();

    static {
        // A load failure is only logged, so class initialisation still completes; any native
        // method called afterwards then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("ine-security");
        } catch (ExceptionInInitializerError e) {
            LogRay.error(TAG, "====jni load fail==1==");
        } catch (UnsatisfiedLinkError e) {
            LogRay.error(TAG, "====jni load fail==2==");
        }
    }

    private static JNI jni;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static JNI getInstance() {
        if(jni == null)
            jni = new JNI();
        return jni;
    }

    public native String getVerifyCode(String referer, String userAgent);

    public native String getCertification(Context context);

    public native int verified(Context context);

    /**
     * Unlike com.evtatix.encryption.jni.JNI, these take no type argument.
     */
    public native String getEncrypt(String sourceText, boolean isEncryptUrl);

    public native String getDecrypt(String sourceText, boolean isDecryptUrl);


    /**
     * Each getter from here to the end takes no arguments and returns whatever String the native
     * library produces.
     */
    public native String getRefreshURL();

    public native String getRuleURL();

    public native String getRecordURL();

    public native String getSupportAppURL();

    public native String getSendHeartURL();

    public native String getUserLoginURL();

    public native String getUserLogoutURL();

    public native String getActivateURL();

    public native String getOfflineURL();

    public native String getRetriveAccountURL();

    public native String getAppFlowStatisticsURL();

    public native String getIpFlowStatisticsURL();
}
