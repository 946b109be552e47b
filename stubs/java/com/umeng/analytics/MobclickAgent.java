// Stand-in for umeng analytics (served in umeng common, but its classes fail the JVM's bytecode verifier under Robolectric): events and page times are kept in memory and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> EVENTS = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> values) {
        EVENTS.add(eventId + " " + values);
        Log.d("MobclickAgent", "event " + eventId + " " + values);
    }

    public static synchronized void onResume(Context context) {
        EVENTS.add("resume " + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        EVENTS.add("pause " + context.getClass().getSimpleName());
    }

    public static synchronized void onProfileSignOff() {
        EVENTS.add("sign off");
    }
}
