package cc.oasis.minor1.commonKfjsq.util;

import android.text.TextUtils;

/**
 * Splits a phone number into groups for display.
 */
public class PhoneUtil {

    /**
     * Groups the digits by the sizes in pattern ("3,4,4") joined with separator, and puts
     * "+prefix " in front when prefix is not empty. Digits beyond the pattern form one last group.
     * Example: ("13812345678", "86", "3,4,4", " ") gives "+86 138 1234 5678".
     */
    public static String formatPhoneNo(String phone, String prefix, String pattern, String separator) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        StringBuilder out = new StringBuilder();
        int start = 0;
        for (String part : pattern.split(",")) {
            int size;
            try {
                size = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (start >= phone.length() || size <= 0) {
                break;
            }
            int end = Math.min(phone.length(), start + size);
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(phone, start, end);
            start = end;
        }
        if (start < phone.length()) {
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(phone.substring(start));
        }
        return TextUtils.isEmpty(prefix) ? out.toString() : "+" + prefix + " " + out;
    }
}
