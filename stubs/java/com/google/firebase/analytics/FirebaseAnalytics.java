// Stand-in for Firebase Analytics (not served by any registry): keeps logged events with the default parameters in memory and logs them; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    /** Only the newest events are kept. */
    private static final int MAX_EVENTS = 200;

    public static final class Event {
        public static final String PURCHASE = "purchase";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    private static FirebaseAnalytics instance;

    private final Bundle defaultParameters = new Bundle();
    private final LinkedList<Bundle> events = new LinkedList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Sets parameters added to every later event; a null value removes that parameter, a null bundle clears them all. */
    public synchronized void setDefaultEventParameters(Bundle parameters) {
        if (parameters == null) {
            defaultParameters.clear();
            return;
        }
        Bundle values = new Bundle(parameters);
        for (String key : parameters.keySet()) {
            if (parameters.get(key) == null) {
                defaultParameters.remove(key);
                values.remove(key);
            }
        }
        defaultParameters.putAll(values);
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("event_name", name);
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Log.d(TAG, name + " " + event);
    }

    /** Returns a copy of the kept events, oldest first; each holds its name under "event_name". */
    synchronized List<Bundle> events() {
        return new ArrayList<>(events);
    }
}
