package cc.oasis.minor1.KfjsqUI.discovery;

import com.google.android.material.tabs.TabLayout;

import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each tab the user picks on the discovery screen as a click on the "find" page, with the
 * tab's title as the position.
 */
final class DiscoveryTabListener implements TabLayout.OnTabSelectedListener {
    private final FindKfjsqActivity activity;

    DiscoveryTabListener(FindKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Map<String, Object> eventMap = new HashMap<>(2);
        eventMap.put("click_page", "find");
        eventMap.put("click_position", tab.getText() == null ? "" : tab.getText().toString());
        AnalyticsTracker.track(activity, "CustomizedClick", eventMap);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
