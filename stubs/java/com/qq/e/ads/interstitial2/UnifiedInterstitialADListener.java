// Stand-in for the Tencent GDT ad SDK (not served by any registry): callbacks of an interstitial placement; only the no-fill answer is ever given here.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {

    void onNoAD(AdError error);
}
