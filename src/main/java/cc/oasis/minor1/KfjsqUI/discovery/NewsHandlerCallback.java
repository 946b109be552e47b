package cc.oasis.minor1.KfjsqUI.discovery;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.oasis.minor1.KfjsqEntity.DiscoveryNews;

import java.util.List;

/**
 * Takes the result of a NewsRequestCallback on the main thread: page 1 replaces the list, later
 * pages add to it; a page that failed or came back empty is not kept as the current page. The
 * empty view is shown instead of the list while the list has no news.
 */
final class NewsHandlerCallback implements Handler.Callback {
    private final DiscoveryKfjsqFragment fragment;

    NewsHandlerCallback(DiscoveryKfjsqFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (msg.what != NewsRequestCallback.MSG_NEWS_LOADED && msg.what != NewsRequestCallback.MSG_NEWS_FAILED) {
            return false;
        }
        fragment.loading = false;
        if (fragment.refreshLayout == null || fragment.adapter == null) {
            return true;
        }
        fragment.refreshLayout.setRefreshing(false);
        List<DiscoveryNews> news = (List<DiscoveryNews>) msg.obj;
        if (msg.what == NewsRequestCallback.MSG_NEWS_LOADED) {
            if (msg.arg1 <= 1) {
                fragment.newsList.clear();
            }
            fragment.newsList.addAll(news);
            fragment.adapter.notifyDataSetChanged();
        }
        if ((news == null || news.isEmpty()) && msg.arg1 > 1) {
            fragment.page = msg.arg1 - 1;
        }
        boolean empty = fragment.newsList.isEmpty();
        fragment.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        return true;
    }
}
