// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): an app-drawn skip button with its countdown; as no splash ad is ever shown, the button is never driven.
package com.anythink.splashad.api;

import android.view.View;

public class ATSplashSkipInfo {

    private final long countDownDuration;
    private final long callbackInterval;

    public ATSplashSkipInfo(View skipView, long countDownDuration, long callbackInterval, ATSplashSkipAdListener listener) {
        this.countDownDuration = countDownDuration;
        this.callbackInterval = callbackInterval;
    }

    @Override
    public String toString() {
        return "ATSplashSkipInfo{" + countDownDuration + " ms, tick " + callbackInterval + " ms}";
    }
}
