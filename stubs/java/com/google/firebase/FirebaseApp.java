// Stand-in for Firebase (not served by any registry): one default app per process, created on first initializeApp; nothing connects anywhere.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Returns the default app, creating it on the first call. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null && context != null) {
            defaultApp = new FirebaseApp();
            Log.d("FirebaseApp", "default app initialized (stand-in, no network)");
        }
        return defaultApp;
    }
}
