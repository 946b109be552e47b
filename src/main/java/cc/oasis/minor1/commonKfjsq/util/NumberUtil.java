/*
 * Formats numbers for display by dropping unused zeros after the decimal point. Also parses text
 * to double, with 0 as the fallback value.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.text.TextUtils;

/**
 * 数字类型工具类
 */

public class NumberUtil {

    /**
     * 如果数字是小数，去掉小数点后面没有被使用的0，纯数字后面的0衡不去掉
     */
    public static String formatDouble(double value) {
        String s;
        try {
            s = String.valueOf(value);
            // Exponent forms such as "1.0E10" are left untouched. Zeros are cut from the end until
            // a non-zero digit or the point is reached, and the loop bound caps the cuts at the
            // string length. For example, "100.0" becomes "100." and then "100", so zeros before
            // the point stay.
            if (!TextUtils.isEmpty(s) && s.contains(".") && !s.contains("E")) {
                int i = s.length();
                for (int k = 0; k < i; k++) {
                    if (s.endsWith(".")) {
                        s = s.substring(0, s.length() - 1);
                        return s;
                    } else if (s.endsWith("0")) {
                        s = s.substring(0, s.length() - 1);
                    } else {
                        return s;
                    }
                }
            }
        } catch (Exception e) {
            s = value + "";
        }
        return s;
    }

    /**
     * Applies the same trimming as formatDouble to text, so "1.2300" gives "1.23". Null, empty,
     * integer or exponent text comes back unchanged.
     */
    public static String stripTrailingZeros(String value) {
        String s = value;
        if (!TextUtils.isEmpty(s) && s.contains(".") && !s.contains("E")) {
            int i = s.length();
            for (int k = 0; k < i; k++) {
                if (s.endsWith(".")) {
                    s = s.substring(0, s.length() - 1);
                    return s;
                } else if (s.endsWith("0")) {
                    s = s.substring(0, s.length() - 1);
                } else {
                    return s;
                }
            }
        }
        return s;
    }

    /**
     * Returns 0 for null or unparsable text, so callers cannot tell "0" apart from bad input.
     */
    public static double parseDouble(String s) {
        double res = 0;
        if (s != null) {
            try {
                res = Double.valueOf(s);
            } catch (Exception e) {
            }
        }
        return res;
    }

}
