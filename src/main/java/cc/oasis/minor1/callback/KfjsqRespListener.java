/*
 * Receives a response outcome (success, no update or failure) with an error number and text.
 */
package cc.oasis.minor1.callback;

public interface KfjsqRespListener {
    void onSuccess(int errno, String text);

    void onNoUpdate(int errno, String text);

    void onFailed(int errno, String text);
}
