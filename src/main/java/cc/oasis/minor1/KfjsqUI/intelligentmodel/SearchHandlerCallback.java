package cc.oasis.minor1.KfjsqUI.intelligentmodel;

import android.os.Handler;
import android.os.Message;

/**
 * SearchKfjsqAppsActivity's handler. The search runs on the main thread as the user types, so
 * nothing posts to it; a message that comes anyway is left unhandled.
 */
class SearchHandlerCallback implements Handler.Callback {

    private final SearchKfjsqAppsActivity activity;

    SearchHandlerCallback(SearchKfjsqAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
