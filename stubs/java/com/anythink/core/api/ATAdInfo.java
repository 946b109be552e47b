// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): facts about a shown ad; never made here, as no ad is ever filled.
package com.anythink.core.api;

public class ATAdInfo {
}
