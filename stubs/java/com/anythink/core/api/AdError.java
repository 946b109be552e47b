// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): why an ad could not be loaded.
package com.anythink.core.api;

public class AdError {

    public static final String NO_FILL = "no_fill";

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error every load gets here: there is no ad network to fill the placement. */
    public static AdError noFill(String placementId) {
        return new AdError(NO_FILL, "no fill for placement " + placementId + ": no ad network in this build");
    }

    public String getFullErrorInfo() {
        return "code[ " + code + " ],desc[ " + desc + " ]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
