package cc.oasis.minor1.KfjsqUI.vpnline;

import android.app.Activity;

/**
 * Fetches the lines again for KfjsqVpnLineFragment's pull to refresh, then, on the main thread,
 * stops the spinner and shows the result (1 loaded, 0 failed).
 */
class RefreshRunnable implements Runnable {

    private final KfjsqVpnLineFragment fragment;

    RefreshRunnable(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final Activity activity = fragment.activity;
        if (activity == null) {
            return;
        }
        final boolean loaded = VpnLineManager.getInstance().requestLines(activity.getApplicationContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.mSwipeLayout.setRefreshing(false);
                    fragment.onLoadState(loaded ? 1 : 0, false);
                }
            }
        });
    }
}
