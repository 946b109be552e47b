package codec;

import android.text.TextUtils;
import android.util.Base64;

/**
 * Base64 helpers for data that the server sends as text, such as the picture of an image code.
 */
public class Base64Util {

    /**
     * Decodes standard Base64 (line breaks and other whitespace are skipped). Returns null for null
     * or empty text and for text that is not valid Base64.
     */
    public static byte[] decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
