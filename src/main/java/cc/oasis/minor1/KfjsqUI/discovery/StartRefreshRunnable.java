package cc.oasis.minor1.KfjsqUI.discovery;

/**
 * Shows (or hides) the refresh spinner of a DiscoveryKfjsqFragment a moment after a load starts;
 * a load that has already ended by then gets no spinner.
 */
final class StartRefreshRunnable implements Runnable {
    private final DiscoveryKfjsqFragment fragment;
    private final boolean isRefresh;

    StartRefreshRunnable(DiscoveryKfjsqFragment fragment, boolean isRefresh) {
        this.fragment = fragment;
        this.isRefresh = isRefresh;
    }

    @Override
    public void run() {
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(isRefresh && fragment.loading);
        }
    }
}
