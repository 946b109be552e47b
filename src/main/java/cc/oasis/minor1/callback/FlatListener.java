/*
 * Listener interface whose one callback takes an integer index and a string length.
 */
package cc.oasis.minor1.callback;

public interface FlatListener {
    void onRefreshAds(int index, String length);
}
