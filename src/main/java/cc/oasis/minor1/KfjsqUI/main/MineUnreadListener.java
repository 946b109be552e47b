package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;

import cc.oasis.minor1.commonKfjsq.util.CustomerServiceUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;

/**
 * Shows the customer service unread count on TabMineFregment's service entry, on the UI thread,
 * while the tab is shown.
 */
class MineUnreadListener implements CustomerServiceUtil.UnreadListener {
    private final TabMineFregment fragment;

    MineUnreadListener(TabMineFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnreadCount(final int count) {
        Logger.d(TabMineFregment.TAG, "kf msg count:" + count);
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || fragment.isHidden() || fragment.serviceItem == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.serviceItem.setSetingNotify(count, true);
            }
        });
    }
}
