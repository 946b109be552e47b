// Stand-in for the Facebook SDK's app events (the served facebook-core needs a Facebook app id,
// which must not be made, and throws until the SDK is initialised with one). With no app id
// configured there is nowhere to send events, so a logged event goes nowhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
