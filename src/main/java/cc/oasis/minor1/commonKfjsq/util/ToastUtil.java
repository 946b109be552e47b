/*
 * Thin wrappers around ToastCompat.makeText. Each one does nothing when the context is null, and
 * otherwise shows a toast with Toast.LENGTH_SHORT, Toast.LENGTH_LONG or -1 as the duration and 0
 * or 1 as the fourth argument. Every method except the two Silently ones then passes the shown
 * text or resource id to AnalyticsTracker.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.widget.Toast;

import cc.oasis.minor1.viewKfjsq.Toast.ToastCompat;

@SuppressWarnings("UnusedDeclaration")
public class ToastUtil {

    /**
     * Differs from showBriefToastRes only in passing 1 rather than 0 as the fourth argument to
     * ToastCompat.makeText.
     */
    public static void showShortToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT, 1).show();
        AnalyticsTracker.trackAlertWordsResource(resId);
    }

    public static void showShortToastText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        ToastCompat.makeText(context, text, Toast.LENGTH_SHORT, 1).show();
        // A null text is still handed to ToastCompat, but the tracker receives "" instead of null.
        AnalyticsTracker.trackAlertWords(text != null ? text.toString() : "");
    }

    public static void showBriefToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, resId, Toast.LENGTH_SHORT, 0).show();
        AnalyticsTracker.trackAlertWordsResource(resId);
    }

    public static void showBriefToastText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, text, Toast.LENGTH_SHORT, 0).show();
        AnalyticsTracker.trackAlertWords(text != null ? text.toString() : "");
    }

    public static void showLongToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, resId, Toast.LENGTH_LONG, 0).show();
        AnalyticsTracker.trackAlertWordsResource(resId);
    }

    public static void showLongToastText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, text, Toast.LENGTH_LONG, 0).show();
        AnalyticsTracker.trackAlertWords(text != null ? text.toString() : "");
    }

    public static void showCustomToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }

        // -1 is passed unchanged as the duration, so its effect is decided by ToastCompat.
        ToastCompat.makeText(context, resId, -1, 0).show();
        AnalyticsTracker.trackAlertWordsResource(resId);
    }

    public static void showCustomToastText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, text, -1, 0).show();
        AnalyticsTracker.trackAlertWords(text != null ? text.toString() : "");
    }

    /**
     * Same toast call pattern as the others, but with no AnalyticsTracker call. Unlike
     * showLongToastText, it passes 1 as the fourth argument.
     */
    public static void showLongToastTextSilently(Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        ToastCompat.makeText(context, text, Toast.LENGTH_LONG, 1).show();
    }

    public static void showCustomToastTextSilently(Context context, CharSequence text) {
        if (context == null) {
            return;
        }

        // Like showCustomToastText, this passes -1 as the duration, but with 1 as the fourth
        // argument and no tracking.
        ToastCompat.makeText(context, text, -1, 1).show();
    }
}
