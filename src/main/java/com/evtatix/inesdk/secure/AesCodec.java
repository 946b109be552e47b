package com.evtatix.inesdk.secure;

/**
 * AES加解密
 */
public class AesCodec {
    /**
     * Any failure, such as a wrong key or bad input, yields null with the stack trace printed,
     * so callers can tell it from an empty plaintext.
     */
    public static String decrypt(String data, String aesKey, String aesSalt, String aesIv, boolean isCompressed) {
        String result = "";
        try {
             result = isCompressed? EnhancedSymmetricEncryptor.getAES(aesKey, aesSalt, aesIv, "UTF-8")
                     .decryptFromBase64Gzip(data) :
                     EnhancedSymmetricEncryptor.getAES(aesKey, aesSalt, aesIv, "UTF-8")
                     .decryptFromBase64(data);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * On failure the stack trace is printed and an empty string is returned.
     */
    public static String encrypt(String data, String aesKey, String aesSalt, String aesIv, boolean isCompressed) {
        String data2 = "";
        try {
            data2 = isCompressed? EnhancedSymmetricEncryptor.getAES(aesKey, aesSalt, aesIv, "UTF-8")
                    .encryptToBase64Gzip(data) :
                    EnhancedSymmetricEncryptor.getAES(aesKey, aesSalt, aesIv, "UTF-8")
                    .encryptToBase64(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data2;
    }
}
