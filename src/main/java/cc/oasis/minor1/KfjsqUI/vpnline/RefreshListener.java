/*
 * Answers a pull-to-refresh gesture on the line list. If the VPN is connected or connecting, a
 * toast explains the refusal and the spinner stops at once. Otherwise the lines are fetched on a
 * background thread, and the main thread then stops the spinner and passes 1 or 0 to the
 * activity's updateLine.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Pull to refresh on SelectKfjsqServiceActivity2: fetches the lines again and rebuilds the list.
 * Refused while the VPN is connected or connecting.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final SelectKfjsqServiceActivity2 activity;

    RefreshListener(SelectKfjsqServiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (KfjsqApplication.vpnConnected || KfjsqApplication.vpnConnecting) {
            ToastUtil.showShortToastText(activity.getApplicationContext(), activity.getString(R.string.line_online_cannotrefresh));
            // No fetch will run, so nothing else would stop the spinner that the pull started.
            activity.refreshLayout.setRefreshing(false);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = VpnLineManager.getInstance().requestLines(activity.getApplicationContext());
                // requestLines ran off the main thread, so the view changes are posted back with
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshLayout.setRefreshing(false);
                        activity.updateLine(loaded ? 1 : 0, false);
                    }
                });
            }
        });
    }
}
