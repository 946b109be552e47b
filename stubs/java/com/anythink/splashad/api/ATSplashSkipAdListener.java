// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): callbacks of an app-drawn skip button.
package com.anythink.splashad.api;

public interface ATSplashSkipAdListener {

    void isSupportCustomSkipView(boolean isSupport);

    void onAdTick(long showTime, long countdownTime);
}
