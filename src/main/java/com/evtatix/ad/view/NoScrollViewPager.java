/*
 * ViewPager whose swiping can be switched off. While mNoScroll is true, which is the default, both
 * touch methods return false, so the pager neither intercepts nor consumes touches and its child
 * views get them instead.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public  class NoScrollViewPager extends ViewPager {  
      
    private boolean mNoScroll = true;  
      
    public NoScrollViewPager(Context context) {  
        super(context);  
    }  
      
    public NoScrollViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
      
    public void setNoScroll(boolean mNoScroll) {  
        this.mNoScroll = mNoScroll;  
    }  
      
    /**
     * Delegating to ViewPager, here and in onTouchEvent, restores normal swiping.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {  
        if (mNoScroll) {  
            return false;  
        } else {  
            return super.onInterceptTouchEvent(event);  
        }  
    }
  
    public boolean onTouchEvent(MotionEvent event) {  
        if (mNoScroll) {  
            return false;  
        } else {  
            return super.onTouchEvent(event);  
        }  
    }  
}
