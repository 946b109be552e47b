// Stand-in for the TutorData analytics SDK (not served by any registry): turns the hand-placed auto-track hooks into $AppClick / $AppViewScreen events on TutorDataAPI.
package cn.tutordata.collection;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each click hook builds $AppClick properties from the view: its class name, its id's resource
 * entry name, and the text of a TextView. It names the screen by walking up the parents to a root
 * registered in onFragmentViewCreated, else by unwrapping the view's context toward its Activity.
 * The fragment hooks all route to trackFragmentScreen. That method tracks $AppViewScreen only when
 * both fragment tracking and APP_VIEW_SCREEN are enabled on TutorDataAPI, and only while the
 * fragment is resumed, not hidden and visible to the user.
 */
public class TutorDataAutoTrackHelper {

    private static final String TAG = "TutorData";
    /** Root views of fragments, so that a click can name the fragment it happened in. */
    private static final Map<View, String> fragmentRoots = new WeakHashMap<>();

    private TutorDataAutoTrackHelper() {
    }

    public static void trackViewOnClick(View view) {
        if (view == null || !TutorDataAPI.sharedInstance().isAutoTrackEnabled(TutorDataAPI.AutoTrackEventType.APP_CLICK)) {
            return;
        }
        JSONObject p = new JSONObject();
        put(p, "$element_type", view.getClass().getSimpleName());
        put(p, "$element_id", idName(view));
        if (view instanceof TextView) {
            put(p, "$element_content", String.valueOf(((TextView) view).getText()));
        }
        put(p, "$screen_name", screenName(view));
        TutorDataAPI.sharedInstance().trackAuto("$AppClick", p);
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        if (parent == null || !TutorDataAPI.sharedInstance().isAutoTrackEnabled(TutorDataAPI.AutoTrackEventType.APP_CLICK)) {
            return;
        }
        JSONObject p = new JSONObject();
        put(p, "$element_type", parent.getClass().getSimpleName());
        put(p, "$element_id", idName(parent));
        put(p, "$element_position", String.valueOf(position));
        if (view instanceof TextView) {
            put(p, "$element_content", String.valueOf(((TextView) view).getText()));
        }
        put(p, "$screen_name", screenName(parent));
        TutorDataAPI.sharedInstance().trackAuto("$AppClick", p);
    }

    public static void trackTabLayoutSelected(Object listener, TabLayout.Tab tab) {
        if (tab == null || !TutorDataAPI.sharedInstance().isAutoTrackEnabled(TutorDataAPI.AutoTrackEventType.APP_CLICK)) {
            return;
        }
        JSONObject p = new JSONObject();
        put(p, "$element_type", "TabLayout");
        put(p, "$element_position", String.valueOf(tab.getPosition()));
        if (tab.getText() != null) {
            put(p, "$element_content", tab.getText().toString());
        }
        if (tab.parent != null) {
            put(p, "$element_id", idName(tab.parent));
            put(p, "$screen_name", screenName(tab.parent));
        }
        TutorDataAPI.sharedInstance().trackAuto("$AppClick", p);
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
        if (fragment == null || rootView == null) {
            return;
        }
        synchronized (fragmentRoots) {
            fragmentRoots.put(rootView, fragment.getClass().getName());
        }
    }

    public static void trackFragmentResume(Object fragment) {
        trackFragmentScreen(fragment);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (isVisibleToUser) {
            trackFragmentScreen(fragment);
        }
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        if (!hidden) {
            trackFragmentScreen(fragment);
        }
    }

    /** Called after the app's own WebView.loadUrl; this stand-in has no page-side script to attach, so it only logs. */
    public static void loadUrl2(View webView, String url) {
        Log.d(TAG, "web view loads " + url);
    }

    /** Tracks a fragment screen view once the fragment is resumed, shown and visible to the user. */
    @SuppressWarnings("deprecation")
    private static void trackFragmentScreen(Object object) {
        if (!(object instanceof Fragment) || !TutorDataAPI.sharedInstance().isFragmentViewScreenEnabled()) {
            return;
        }
        Fragment fragment = (Fragment) object;
        if (!fragment.isResumed() || fragment.isHidden() || !fragment.getUserVisibleHint()) {
            return;
        }
        JSONObject p = new JSONObject();
        put(p, "$screen_name", fragment.getClass().getName());
        Activity activity = fragment.getActivity();
        if (activity != null && activity.getTitle() != null) {
            put(p, "$title", activity.getTitle().toString());
        }
        TutorDataAPI.sharedInstance().trackAuto("$AppViewScreen", p);
    }

    private static String idName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The fragment whose root holds the view, else the activity the view lives in. */
    private static String screenName(View view) {
        synchronized (fragmentRoots) {
            View current = view;
            while (current != null) {
                String name = fragmentRoots.get(current);
                if (name != null) {
                    return name;
                }
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == null ? null : context.getClass().getName();
    }

    private static void put(JSONObject p, String key, String value) {
        try {
            p.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
