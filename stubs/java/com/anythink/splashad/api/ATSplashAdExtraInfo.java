// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): how a shown splash ad was dismissed; never made here, as no ad is ever filled.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {

    private final int dismissType;

    public ATSplashAdExtraInfo(int dismissType) {
        this.dismissType = dismissType;
    }

    public int getDismissType() {
        return dismissType;
    }
}
