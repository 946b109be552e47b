// Stand-in for the TutorData analytics SDK (not served by any registry): Base64 of a string's UTF-8 bytes, on one line.
package cn.tutordata.collection.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Base64Coder() {
    }

    public static String encodeString(String s) {
        if (s == null) {
            return null;
        }
        return Base64.encodeToString(s.getBytes(UTF_8), Base64.NO_WRAP);
    }
}
