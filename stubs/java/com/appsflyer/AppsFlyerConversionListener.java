// Stand-in for the AppsFlyer SDK (served, but it needs a real dev key and sends to its own servers, which no run may reach): events are kept in memory and logged; attribution reports that no attribution server answered.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
