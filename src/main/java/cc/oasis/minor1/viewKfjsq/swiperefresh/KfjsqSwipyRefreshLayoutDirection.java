package cc.oasis.minor1.viewKfjsq.swiperefresh;

/**
 * The edges of a KfjsqSwipyRefreshLayout that may be pulled: TOP to refresh, BOTTOM to load more,
 * BOTH for either.
 */
public enum KfjsqSwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
