// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): a download confirmation request from an ad network; never made here, as no ad is ever filled.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
