/*
 * Passes each pull-to-refresh gesture straight to the fragment's refreshLines; the listener keeps
 * no state of its own.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull to refresh on KfjsqVpnLineFragment. */
class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {

    private final KfjsqVpnLineFragment fragment;

    RefreshListener2(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshLines();
    }
}
