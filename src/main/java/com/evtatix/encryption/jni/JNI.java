/*
 * Loads the native library "wifiin-jni" when the class is first initialised and exposes its native
 * methods through one shared instance. Every method body lives in that library.
 */
package com.evtatix.encryption.jni;

import android.content.Context;

public class JNI {
    static {
        try {
            System.loadLibrary("wifiin-jni");
        } catch (Exception e) {
            e.printStackTrace();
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

    public native String getEncrypt(String sourceText, boolean isEncryptUrl, int encryptType);

    public native String getDecrypt(String sourceText, boolean isDecryptUrl, int decryptType);

    public native String getKeyHash(Context context);
}
