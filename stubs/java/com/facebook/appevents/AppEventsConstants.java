// Stand-in for the Facebook SDK's app events (the served facebook-core needs a Facebook app id,
// which must not be made, and throws until the SDK is initialised with one): the event names used.
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
}
