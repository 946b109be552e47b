/*
 * A ScrollView that reports its vertical scroll offset to one optional listener; onScrollChanged
 * passes on the new top position after the framework has handled the change.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带滚动监听接口的ScrollView
 */
public class IntelliModuleScrollView extends ScrollView {


    private int lastScrollY;


    public IntelliModuleScrollView(Context context) {
        super(context);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Runs on every scroll change. Only t, the new vertical offset in pixels, is passed on, and
     * nothing is reported until a listener is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }

}
