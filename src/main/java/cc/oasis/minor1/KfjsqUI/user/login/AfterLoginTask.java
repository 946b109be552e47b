package cc.oasis.minor1.KfjsqUI.user.login;

import android.content.Context;

import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Runs on a background thread once LoginKfjsqActivity closes after a login: fetches the logged-in
 * user's authority (VIP state and lines allowed).
 */
final class AfterLoginTask implements Runnable {

    private final Context context;

    AfterLoginTask(LoginKfjsqActivity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    public void run() {
        new ServerApi().refreshAuthority(context, 1);
    }
}
