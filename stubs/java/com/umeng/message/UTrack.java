// Stand-in for umeng push (served, but it needs an app key and its own network stack): holds the callback type of the alias calls.
package com.umeng.message;

public class UTrack {

    private UTrack() {
    }

    /** Told whether an alias call succeeded, with a message saying what was done. */
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
