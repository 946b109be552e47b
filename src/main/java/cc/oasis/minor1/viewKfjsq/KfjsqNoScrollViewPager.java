/*
 * A ViewPager whose swipe paging can be switched off, and is off by default.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能滑动的ViewPager
 */
public class KfjsqNoScrollViewPager extends ViewPager {

    private boolean mNoScroll = true;

    public KfjsqNoScrollViewPager(Context context) {
        super(context);
    }

    public KfjsqNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setNoScroll(boolean noScroll) {
        this.mNoScroll = noScroll;
    }

    /**
     * Returning false while paging is off means the pager never takes touches from its pages, so
     * their own clicks and scrolls keep working.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mNoScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning false also refuses touches that reach the pager itself, so swiping does nothing;
     * setNoScroll(false) brings back ViewPager's normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mNoScroll)
            return false;
        else
            return super.onTouchEvent(ev);

    }

}
