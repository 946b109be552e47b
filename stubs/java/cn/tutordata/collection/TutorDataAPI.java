// Stand-in for the TutorData analytics SDK (not served by any registry): keeps tracked events, profile and timers in memory and logs them; nothing is sent.
package cn.tutordata.collection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import cn.tutordata.collection.deeplink.TutorDataDeepLinkCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A process-wide singleton in which track, trackTimerEnd, trackViewScreen, trackInstallation and
 * trackAuto all funnel into record(). record() lays the call's properties over a copy of the super
 * properties, stamps the event with the time and with the login id (or mAndroidId until login),
 * and appends it to a bounded in-memory list. Timers, profile and auto-track switches live only in
 * fields. Only the installation flag outlives the process, through SharedPreferences, and only
 * when a context was supplied.
 */
public class TutorDataAPI {

    private static final String TAG = "TutorData";
    /** Only the newest events are kept, so a long session does not grow the list without end. */
    private static final int MAX_EVENTS = 200;
    private static final String PREFS = "tutordata_stand_in";
    private static final String KEY_INSTALLATION = "installation_tracked";

    /** Device id used as the distinct id until login(); the app sets it before the first call. */
    public static String mAndroidId;

    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    public enum AutoTrackEventType {
        APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN
    }

    private static TutorDataAPI instance;

    private Context context;
    private DebugMode debugMode = DebugMode.DEBUG_OFF;
    private String loginId;
    private boolean installationTracked;
    private boolean fragmentViewScreen;
    private final Set<AutoTrackEventType> autoTrackTypes = EnumSet.noneOf(AutoTrackEventType.class);
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profile = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();
    private final LinkedList<JSONObject> events = new LinkedList<>();
    /** Kept for the app; this stand-in has no deep-link service, so it is never called back. */
    private TutorDataDeepLinkCallback deepLinkCallback;

    private TutorDataAPI() {
    }

    public static synchronized TutorDataAPI sharedInstance() {
        if (instance == null) {
            instance = new TutorDataAPI();
        }
        return instance;
    }

    public static TutorDataAPI sharedInstance(Context context) {
        TutorDataAPI api = sharedInstance();
        synchronized (api) {
            if (api.context == null && context != null) {
                api.context = context.getApplicationContext();
            }
        }
        return api;
    }

    public static TutorDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        TutorDataAPI api = sharedInstance(context);
        synchronized (api) {
            api.debugMode = debugMode == null ? DebugMode.DEBUG_OFF : debugMode;
        }
        Log.d(TAG, "events for " + serverUrl + " are kept in memory only");
        return api;
    }

    public synchronized boolean isDebugMode() {
        return debugMode != DebugMode.DEBUG_OFF;
    }

    public synchronized void login(String loginId) {
        this.loginId = loginId;
    }

    public void track(String eventName, JSONObject properties) {
        record(eventName, properties);
    }

    public synchronized void trackTimerStart(String eventName) {
        timers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void trackTimerBegin(String eventName) {
        trackTimerStart(eventName);
    }

    /** Adds event_duration in seconds when a timer for the event was started; otherwise tracks the event as it is. */
    public void trackTimerEnd(String eventName, JSONObject properties) {
        Long start;
        synchronized (this) {
            start = timers.remove(eventName);
        }
        JSONObject p = copy(properties);
        if (start != null) {
            try {
                p.put("event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            } catch (JSONException ignored) {
            }
        }
        record(eventName, p);
    }

    public void trackViewScreen(String url, JSONObject properties) {
        JSONObject p = copy(properties);
        if (url != null) {
            try {
                p.put("$url", url);
            } catch (JSONException ignored) {
            }
        }
        record("$AppViewScreen", p);
    }

    /** Tracks the event once per installation. */
    public void trackInstallation(String eventName) {
        synchronized (this) {
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (installationTracked || (prefs != null && prefs.getBoolean(KEY_INSTALLATION, false))) {
                return;
            }
            installationTracked = true;
            if (prefs != null) {
                prefs.edit().putBoolean(KEY_INSTALLATION, true).apply();
            }
        }
        record(eventName, null);
    }

    public synchronized void profileSet(JSONObject properties) {
        merge(profile, properties);
        Log.d(TAG, "profile " + profile);
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        if (eventTypeList != null) {
            autoTrackTypes.addAll(eventTypeList);
        }
    }

    public synchronized void trackFragmentAppViewScreen() {
        fragmentViewScreen = true;
    }

    public synchronized void setDeepLinkCallback(TutorDataDeepLinkCallback callback) {
        deepLinkCallback = callback;
    }

    synchronized boolean isAutoTrackEnabled(AutoTrackEventType type) {
        return autoTrackTypes.contains(type);
    }

    synchronized boolean isFragmentViewScreenEnabled() {
        return fragmentViewScreen && autoTrackTypes.contains(AutoTrackEventType.APP_VIEW_SCREEN);
    }

    void trackAuto(String eventName, JSONObject properties) {
        record(eventName, properties);
    }

    /** Returns a copy of the kept events, oldest first. */
    synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String eventName, JSONObject properties) {
        if (eventName == null) {
            return;
        }
        JSONObject p = copy(superProperties);
        merge(p, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", loginId != null ? loginId : mAndroidId);
            event.put("login_id", loginId);
            event.put("properties", p);
        } catch (JSONException ignored) {
        }
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        Log.d(TAG, event.toString());
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject target = new JSONObject();
        merge(target, source);
        return target;
    }

    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
