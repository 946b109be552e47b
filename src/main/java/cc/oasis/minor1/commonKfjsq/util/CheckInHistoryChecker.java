package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The check-in state kept on the device: "next_check_in_time" and the gift progress.
 */
public class CheckInHistoryChecker {

    private static final String TAG = "CheckInHistoryChecker";

    /**
     * Drops the check-in state kept on the device while nobody is logged in, so that the next
     * account does not see the countdown or gift progress of the previous one.
     */
    public static void check(Context context) {
        if (UserSession.getInstance().isLoggedIn(context)) {
            return;
        }
        LogUtil2.debug(TAG, "no login, local check-in history cleared");
        PrefsUtil.putLong(context, "next_check_in_time", 0L);
        PrefsUtil.putInt(context, "Check_in_process_deno", 0);
        PrefsUtil.putInt(context, "Check_in_process_mem", 0);
        PrefsUtil.putString(context, "Check_in_gift_rule_msg", "");
    }

    /**
     * True when the device holds a usable check-in state: the next check-in lies ahead and the gift
     * progress with its rule text is stored.
     */
    public static boolean hasLocalHistory(Context context) {
        long next = PrefsUtil.getLong(context, "next_check_in_time", 0L);
        int deno = PrefsUtil.getInt(context, "Check_in_process_deno", 0);
        String rule = PrefsUtil.getString(context, "Check_in_gift_rule_msg", "");
        return next > System.currentTimeMillis() && deno > 0 && !TextUtils.isEmpty(rule);
    }
}
