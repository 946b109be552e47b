/*
 * Logs AppsFlyer's attribution callbacks through LogUtil2 under one tag. Each map entry of a
 * conversion or open-attribution result becomes its own log line, and each failure message becomes
 * one line. The class keeps no state of its own, so the order of the callbacks does not matter to
 * it.
 */
package attribution;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

/**
 * Receives AppsFlyer's install attribution (conversion data) and deep-link attribution. The app
 * only logs them; AppsFlyer keeps the attribution itself.
 */
public class AttributionListener implements AppsFlyerConversionListener {

    private static final String TAG = "AttributionListener";

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // A null map logs nothing instead of failing on entrySet.
        if (conversionData == null) {
            return;
        }
        // Values are Objects joined by string concatenation, so a null value prints as "null"; an
        // entry k with value 3 logs "conversion data k = 3".
        for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
            LogUtil2.info(TAG, "conversion data " + entry.getKey() + " = " + entry.getValue());
        }
    }

    @Override
    public void onConversionDataFail(String error) {
        LogUtil2.info(TAG, "conversion data failed: " + error);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        // A null map is skipped in the same way as for conversion data.
        if (attributionData == null) {
            return;
        }
        for (Map.Entry<String, String> entry : attributionData.entrySet()) {
            LogUtil2.info(TAG, "open attribution " + entry.getKey() + " = " + entry.getValue());
        }
    }

    @Override
    public void onAttributionFailure(String error) {
        LogUtil2.info(TAG, "open attribution failed: " + error);
    }
}
