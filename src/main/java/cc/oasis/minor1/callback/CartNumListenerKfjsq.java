/*
 * Listener interface with two callbacks: one signals an error, one passes a new integer count.
 */
package cc.oasis.minor1.callback;

public interface CartNumListenerKfjsq {
    void onGetErr();
    void onNumChange(int cartNum);
}
