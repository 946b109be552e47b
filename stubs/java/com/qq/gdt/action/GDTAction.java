// Stand-in for the Tencent GDT action-tracking SDK (not served by any registry): keeps the logged actions in memory and logs them; nothing is sent.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GDTAction {

    /** Only the newest actions are kept. */
    private static final int MAX_ACTIONS = 100;
    private static final LinkedList<JSONObject> actions = new LinkedList<>();

    private GDTAction() {
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        JSONObject action = new JSONObject();
        try {
            action.put("action_type", actionType);
            action.put("time", System.currentTimeMillis());
            action.put("action_param", actionParam);
        } catch (JSONException ignored) {
        }
        actions.add(action);
        if (actions.size() > MAX_ACTIONS) {
            actions.removeFirst();
        }
        Log.d("GDTAction", action.toString());
    }

    /** Returns a copy of the kept actions, oldest first. */
    static synchronized List<JSONObject> actions() {
        return new ArrayList<>(actions);
    }
}
