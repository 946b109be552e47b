/*
 * Holds shared constants: broadcast action suffixes, integer message codes for service state, a
 * preference key and a package name.
 */
package com.evtatix.inesdk;

public class AppConfig {
    public static final String base_action_activity = ".action.activity";
    public static final String base_action_service = ".action.service";

    /**
     * Non-final and empty here, so they carry no action until other code assigns them; the
     * base_action_* constants above are the suffixes with matching names.
     */
    public static String BROADCAST_ACTION_ACTIVITY = "";
    public static String BROADCAST_ACTION_SERVICE = "";

    public static final int MSG_STATE_RUNNING = 1;
    public static final int MSG_STATE_NOT_RUNNING = 2;
    public static final int MSG_STATE_START = 3;
    public static final int MSG_STATE_STOP = 4;
    /**
     * Start outcomes are numbered 31 and 32 and the running message 33, grouped under
     * MSG_STATE_START (3); the stop outcome 41 is grouped under MSG_STATE_STOP (4) the same way.
     */
    public static final int MSG_STATE_START_SUCCESS = 31;
    public static final int MSG_STATE_START_FAILURE = 32;
    public static final int MSG_STATE_RUNNING_MESSAGE = 33;
    public static final int MSG_STATE_STOP_SUCCESS = 41;


    public static final String PREF_CURR_CONFIG_NAME = "pref_v2ray_config_name";


    public static String ANG_PACKAGE = "com.exampleeee.v2raywapper";
}
