package cc.oasis.minor1.KfjsqUI.discovery;

import androidx.viewpager.widget.ViewPager;

import cc.oasis.minor1.commonKfjsq.util.Logger;

/**
 * Logs which news page of the discovery screen is shown; the tabs follow the pager by themselves.
 */
final class DiscoveryPageListener implements ViewPager.OnPageChangeListener {
    private static final String TAG = "DiscoveryPageListener";
    private final FindKfjsqActivity activity;

    DiscoveryPageListener(FindKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug(TAG, activity.getClass().getSimpleName() + " shows page " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
