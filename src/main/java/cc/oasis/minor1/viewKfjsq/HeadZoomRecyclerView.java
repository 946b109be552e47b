/*
 * Adds a pull-to-zoom header to a RecyclerView. Once the list is at its top, a downward drag
 * widens and heightens one zoom view in proportion to the drag, and releasing animates it back to
 * its first size. A scroll listener sums vertical scrolling into mRecycleOffset, and onTouchEvent
 * zooms only while that sum is not positive. The zoom view's first measured size is captured
 * lazily on the first such touch and is the base for setZoom and replyView.
 */
package cc.oasis.minor1.viewKfjsq;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class HeadZoomRecyclerView extends RecyclerView {
    private static final String TAG = "HeadZoomRecyclerView";
    /**
     * 是否正在缩放
     */
    private boolean mScaling = false;

    /**
     * 最开始的位置
     */
    private float y = 0;
    /**
     * Captured once from the zoom view's measured size and then kept, so later zooms and the
     * return animation always scale from this base.
     */
    private int zoomViewWidth = 0; //首先保存图片原来的宽和高  用于后面回弹的动画
    private int zoomViewHeight = 0;

    /**
     * 缩放的比例，越小，拉伸越大
     */
    private float mScaleRatio = 0.4f;

    /**
     * 最大缩放倍数
     */
    private float mScaleTimes = 2;

    /**
     * 图片回弹的速度，默认0.5，时间和y的值进行乘积，以实现y值越大，回弹的时间越长
     */
    private float mReplyRatio = 0.5f;

    private View zoomView; //可以是任意view


    /**
     * 保存recyclerView滚动的距离，来判断是否应该图片拉伸效果
     */
    private int mRecycleOffset;

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }


    public void setmReplyRatio(float mReplyRatio) {
        this.mReplyRatio = mReplyRatio;
    }

    public void setmScaleRatio(float mScaleRatio) {
        this.mScaleRatio = mScaleRatio;
    }

    public void setmScaleTimes(int mScaleTimes) {
        this.mScaleTimes = mScaleTimes;
    }


    /**
     * 监听recyclerView滑动的距离
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positive dy means the content moved down; any net positive sum marks the list as
            // scrolled away from the top.
            mRecycleOffset += dy;
        }
    };

    public HeadZoomRecyclerView(Context context) {
        super(context);
        addOnScrollListener(mScrollListener);
    }

    public HeadZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(mScrollListener);
    }

    public HeadZoomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(mScrollListener);
    }

    /**
     * 执行弹到原处的动画
     */
    private void replyView() {
        // The animation runs from the current extra width down to 0 over extra times mReplyRatio
        // milliseconds, e.g. 40 px extra at 0.5 takes 20 ms; with no zoom it runs once at 0 with
        // duration 0.
        float mMoveLen = (zoomView.getMeasuredWidth() - zoomViewWidth);
        ValueAnimator anim = ObjectAnimator.ofFloat(mMoveLen, 0.0f).setDuration((long) (mMoveLen * mReplyRatio));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((float) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    /**
     * 动画加载的执行函数
     */
    private void setZoom(float s) {
        // Values past the cap are ignored, not clamped. E.g. base width 400 with mScaleTimes 2
        // accepts s up to 400.
        if ((float) ((zoomViewWidth + s) / (zoomViewWidth * 1.0)) > mScaleTimes) {
            return;
        }
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.width = (int) (zoomViewWidth + s);
        //高度也需要跟着宽度一起变化，否则图片会有压缩的效果出现
        lp.height = (int) (zoomViewHeight * ((zoomViewWidth + s) / zoomViewWidth));
        ((MarginLayoutParams) lp).setMargins(-(lp.width - zoomViewWidth) / 2, 0, 0, 0);
        zoomView.setLayoutParams(lp);

    }


    /**
     * 定义接口，用于返回recyclerView的滚动距离
     */
    public interface OnScrollListener {
        void onScroll(int dx, int dy, int scrollX, int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private OnScrollListener onScrollListener;


    /**
     * 布局加载完成后查找zoomView
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //没必要过度滑动，所以去除

        setOverScrollMode(OVER_SCROLL_NEVER);

        // The first child of the first child becomes the zoom view, but only when none was set
        // through setZoomView and both children already exist.
        if (getChildAt(0) != null) {
            if (getChildAt(0) instanceof ViewGroup) {
                if (zoomView == null) {
                    if (((ViewGroup) getChildAt(0)).getChildCount() > 0) {
                        zoomView = ((ViewGroup) getChildAt(0)).getChildAt(0);
                    }
                }
            }
        }

    }

    /**
     * 实现滑动事件，这个事件发生在onInterceptTouchEvent返回false的时候
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        //如果RecyclerView没有滑动到顶部，不会弹回的
        if (mRecycleOffset > 0) {
            return super.onTouchEvent(ev);
        }

        //设置宽高，必备参数
        if (zoomView != null && (zoomViewWidth <= 0 || zoomViewHeight <= 0)) {
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }


        if (zoomView != null && zoomViewWidth > 0 && zoomViewHeight > 0) {
            int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // The start point is re-recorded on every move until scaling begins. The first
                    // move therefore gives distance 0, switches mScaling on, and later moves
                    // measure from that point.
                    if (!mScaling) {
                        //如果RecyclerView在滚动中，不会执行图片缩放方法，因为它只监听一次手指的滑动坐标值
                        if (getScrollY() == 0) {
                            y = ev.getY(); // 滚动到顶部
                        } else {
                            return super.onTouchEvent(ev);
                        }
                    }

                    // E.g. a 100 px downward drag at mScaleRatio 0.4 adds 40 px to the width.
                    int distance = (int) ((ev.getY() - y) * mScaleRatio); // 滚动距离乘以一个系数

                    // Moves that zoom are consumed, so the list does not scroll; an upward move
                    // falls through to normal scrolling.
                    if (distance >= 0) {
                        mScaling = true;
                        setZoom(distance);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Every release or cancel starts the return animation, even when no zoom
                    // happened.
                    mScaling = false;
                    replyView();
                    break;
                }
            }

            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }

    }
}
