package cc.oasis.minor1.commonKfjsq.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cc.oasis.minor1.KfjsqApplication;

/**
 * Plain-text clipboard access through the system ClipboardManager, and the events that go with it
 * (reported through AnalyticsTracker). The user id given by setUserId is added to every event.
 */
public class ClipboardUtil {

    private static final String TAG = "ClipboardUtil";

    private static long userId = 0;

    /**
     * Puts the text on the clipboard as a plain-text clip with no label. A null text copies nothing.
     */
    public static boolean copy(String text) {
        if (text == null) {
            return false;
        }
        ClipboardManager cm = getManager(KfjsqApplication.getInstance());
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Logger.debug(TAG, "copied " + text.length() + " chars");
        return true;
    }

    public static boolean copyText(String text) {
        return copy(text);
    }

    public static void setUserId(Context context, long id) {
        userId = id > 0 ? id : 0;
    }

    /**
     * Reports whether the clipboard holds text, and how long it is, for the user set by setUserId.
     * The text itself is not sent.
     */
    public static void check(Context context) {
        if (context == null) {
            return;
        }
        String text = null;
        ClipboardManager cm = getManager(context);
        ClipData clip = cm == null || !cm.hasPrimaryClip() ? null : cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            text = clip.getItemAt(0).getText().toString();
        }
        Map<String, Object> props = new HashMap<>();
        props.put("has_text", text != null && text.length() > 0);
        props.put("length", text == null ? 0 : text.length());
        trackEvent(context, "ClipboardCheck", props);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> props) {
        if (context == null || eventName == null) {
            return;
        }
        Map<String, Object> params = props == null ? new HashMap<String, Object>() : new HashMap<>(props);
        if (userId > 0) {
            params.put("user_id", userId);
        }
        AnalyticsTracker.track(context, eventName, params);
    }

    private static ClipboardManager getManager(Context context) {
        if (context == null) {
            return null;
        }
        return (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
