package cc.oasis.minor1.service;

import android.content.Context;

import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Fetches the user's line rights (the connect authority) from the server again and saves them,
 * for RefreshAuthorityInfoService.
 */
class RefreshAuthorityTask implements Runnable {
    private final Context context;

    RefreshAuthorityTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        new ServerApi().refreshAuthority(context, 4);
    }
}
