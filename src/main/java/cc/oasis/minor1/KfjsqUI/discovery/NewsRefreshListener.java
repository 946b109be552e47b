package cc.oasis.minor1.KfjsqUI.discovery;

import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

/**
 * A pull on the news list of a DiscoveryKfjsqFragment: from the top it loads page 1 again, from
 * the bottom the next page. While a load is still running the pull starts none.
 */
final class NewsRefreshListener implements KfjsqSwipyRefreshLayout.OnRefreshListener {
    private final DiscoveryKfjsqFragment fragment;

    NewsRefreshListener(DiscoveryKfjsqFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
        if (fragment.loading) {
            return;
        }
        if (direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM) {
            fragment.page++;
        } else {
            fragment.page = 1;
        }
        fragment.loadNews();
    }
}
