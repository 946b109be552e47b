/*
 * Stores string values encrypted through CryptoUtils inside UserManager configs and decrypts them
 * on read. Both methods lock on the class, so a read never runs alongside a write from another
 * thread. A null context or an empty config name or key gives null or no write, and any Throwable
 * is swallowed the same way.
 */
package storage;

import android.content.Context;

import text.StringUtils;
import cipher.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

// 加密存储的文件
public class SecurePrefs {
    public static String getSecureValue(Context context, String configName, String key) {
        synchronized (SecurePrefs.class) {
            if (context == null || StringUtils.isEmpty(configName) || StringUtils.isEmpty(key)) {
                return null;
            }
            try {
                String value = UserManager.getValue(context, configName, key, "");
                // An empty stored value, including the "" default returned for an absent key,
                // counts as absent.
                if (!StringUtils.isEmpty(value)) {
                    return CryptoUtils.decrypt(CryptoUtils.getKey(), value);
                }
                return null;
            } catch (Throwable e) {

            }
            return null;
        }
    }

    public static void putSecureValue(Context context, String configName, String key, String value) {
        synchronized (SecurePrefs.class) {
            if (StringUtils.isEmpty(configName) || StringUtils.isEmpty(key) || context == null) {
                return;
            }
            try {
                String encrypt = CryptoUtils.encrypt(CryptoUtils.getKey(), value);
                // Only this one key is passed to putValues.
                Map<String, String> map = new HashMap<>();
                map.put(key, encrypt);
                UserManager.putValues(context, configName, map);
            } catch (Throwable e) {

            }
        }
    }
}
