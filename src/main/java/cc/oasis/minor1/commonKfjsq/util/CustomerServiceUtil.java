package cc.oasis.minor1.commonKfjsq.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Customer service for the screens: the chat, feedback and the unread count all go through
 * MeiqiaHelper.
 */
public class CustomerServiceUtil {

    private static final String TAG = "CustomerServiceUtil";

    /** Screens that show the customer service unread count ask for it again on this broadcast. */
    public static final String ACTION_REFRESH_UNREAD = "cc.oasis.minor1.refresh.unread";

    /** Told the number of unread customer service messages. */
    public interface UnreadListener extends MeiqiaHelper.UnreadCountCallback {
    }

    public static void openCustomerService(Activity activity) {
        if (activity == null) {
            return;
        }
        MeiqiaHelper.openChatService(activity);
    }

    /** Feedback is given to customer service in its chat. */
    public static void openFeedback(Activity activity) {
        Logger.debug(TAG, "open feedback");
        openCustomerService(activity);
    }

    public static void queryUnreadCount(Context context, UnreadListener listener) {
        if (context == null || listener == null) {
            return;
        }
        MeiqiaHelper.fetchUnreadCount(context, listener);
    }

    /**
     * After the account changed: ends the previous customer's chat session and asks for the new
     * customer's unread count, given to listener, or, with no listener, by the screens that show it.
     */
    public static void update(Context context, UnreadListener listener) {
        if (context == null) {
            return;
        }
        MeiqiaHelper.closeChatService(context);
        if (listener != null) {
            queryUnreadCount(context, listener);
        } else {
            context.sendBroadcast(new Intent(ACTION_REFRESH_UNREAD));
        }
    }
}
