/*
 * Turns text into encrypted or decrypted text in one static call. Each call gets a ConfigUtil from
 * getInstance with the three hex key arguments and the charset "UTF-8". isNewJNI picks
 * encryptNew/decryptNew or encrypt/decrypt. Any exception thrown along the way is printed as a
 * stack trace and the method returns an empty string.
 */
package com.evtatix.encryption;

import util.ConfigUtil;

public class CryptoUtils {
    public static String encryptText(String text, String md5KeyHex, String md5IvHex, String aesKeyHex, boolean isNewJNI) {
        // Stays "" if getInstance or the encrypt call throws, so an empty return covers both a
        // failure and an empty result.
        String encryptReturnText = "";
        try {
            if (isNewJNI)
                encryptReturnText = ConfigUtil.getInstance(md5KeyHex, md5IvHex, aesKeyHex, "UTF-8").encryptNew(text);
            else
                encryptReturnText = ConfigUtil.getInstance(md5KeyHex, md5IvHex, aesKeyHex, "UTF-8").encrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptReturnText;
    }

    public static String decryptText(String text, String md5KeyHex, String md5IvHex, String aesKeyHex, boolean isNewJNI) {
        // As in encryptText, the "" start value is what comes back when the ConfigUtil call
        // throws.
        String decryptReturnText = "";
        try {
            if(isNewJNI)
                decryptReturnText = ConfigUtil.getInstance(md5KeyHex, md5IvHex, aesKeyHex, "UTF-8").decryptNew(text);
            else
                decryptReturnText = ConfigUtil.getInstance(md5KeyHex, md5IvHex, aesKeyHex, "UTF-8").decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptReturnText;
    }
}
