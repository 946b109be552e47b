/*
 * Scroll view with a springing effect that reports every scroll position change to one optional
 * ScrollViewLine callback, after the parent class has handled it.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;

import dym.unique.com.springinglayoutlibrary.viewgroup.SpringingScrollView;

public class KfjsqScrollView extends SpringingScrollView {

    ScrollViewLine scrollViewLine;
    boolean isup = false;

    public KfjsqScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewLine getScrollViewLine() {
        return scrollViewLine;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        //调用父类方法，使滚动事件继续执行
        super.onScrollChanged(l, t, oldl, oldt);
        //回调开始制作好的onScrollChanged方法
        if (scrollViewLine != null)
            scrollViewLine.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollViewLine(ScrollViewLine scrollViewLine) {
        this.scrollViewLine = scrollViewLine;
    }

    //滚动条改变监听器
    public interface ScrollViewLine {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
