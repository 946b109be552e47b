// Stand-in for the MagicIndicator library (not served by any registry): drives attached MagicIndicators when pages are switched without a ViewPager, sliding the indicator from the old page to the new one.
package net.lucode.hackware.magicindicator;

import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {

    private static final long SCROLL_DURATION = 150;

    private final List<MagicIndicator> mIndicators = new ArrayList<>();
    private ValueAnimator mScrollAnimator;
    /** Where the indicators are now; between two pages while sliding. */
    private float mCurrentPosition;

    public void attachMagicIndicator(MagicIndicator indicator) {
        mIndicators.add(indicator);
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageSelected(selectedIndex);
        }
        if (!smooth || mCurrentPosition == selectedIndex) {
            dispatchScroll(selectedIndex);
            return;
        }
        mScrollAnimator = ValueAnimator.ofFloat(mCurrentPosition, selectedIndex);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchScroll((Float) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    private void dispatchScroll(float position) {
        mCurrentPosition = position;
        int page = (int) Math.floor(position);
        float offset = position - page;
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageScrolled(page, offset);
        }
    }
}
