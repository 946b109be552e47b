// Stand-in for the daimajia AndroidSwipeLayout library (not served by any registry): a row whose last child (the surface) can be dragged left to pull out the child before it (the bottom view) from the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Only a drag to the left from the right edge is handled here, with one bottom view and no calls
 * or listeners for opening and closing, whereas the library's SwipeLayout can be dragged from any
 * of the four edges and has open(), close() and swipe listeners.
 */
public class SwipeLayout extends FrameLayout {

    /** PullOut: the bottom view sits beside the surface and moves with it. */
    public enum ShowMode {
        /**
         * PullOut is the only mode here; the library's ShowMode also has LayDown, where the bottom
         * view stays put under the surface.
         */
        PullOut
    }

    private ShowMode mShowMode = ShowMode.PullOut;
    private final ViewDragHelper mDragHelper;
    private final float mMinFlingVelocity;
    private View mSurfaceView;
    private View mBottomView;
    /** How far the surface is dragged left of its resting place, 0 (closed) or less. */
    private int mSurfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    /** Picks up the current surface and bottom views again, e.g. after a row is rebound. */
    public void updateConstraint() {
        findChildren();
        requestLayout();
    }

    private void findChildren() {
        int count = getChildCount();
        mSurfaceView = count > 0 ? getChildAt(count - 1) : null;
        mBottomView = count > 1 ? getChildAt(count - 2) : null;
    }

    private int getDragRange() {
        if (mBottomView == null || mBottomView.getVisibility() == GONE) {
            return 0;
        }
        LayoutParams lp = (LayoutParams) mBottomView.getLayoutParams();
        return mBottomView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int getSurfaceRestLeft() {
        return getPaddingLeft() + ((LayoutParams) mSurfaceView.getLayoutParams()).leftMargin;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findChildren();
        if (mSurfaceView == null) {
            return;
        }
        mSurfaceOffset = Math.max(-getDragRange(), Math.min(0, mSurfaceOffset));
        int surfaceLeft = getSurfaceRestLeft() + mSurfaceOffset;
        mSurfaceView.layout(surfaceLeft, mSurfaceView.getTop(),
                surfaceLeft + mSurfaceView.getMeasuredWidth(), mSurfaceView.getBottom());
        if (mBottomView != null && mShowMode == ShowMode.PullOut) {
            LayoutParams lp = (LayoutParams) mBottomView.getLayoutParams();
            int bottomLeft = mSurfaceView.getRight() + lp.leftMargin;
            mBottomView.layout(bottomLeft, mBottomView.getTop(),
                    bottomLeft + mBottomView.getMeasuredWidth(), mBottomView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSurfaceView && getDragRange() > 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child == mSurfaceView ? getDragRange() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int rest = getSurfaceRestLeft();
            return Math.max(rest - getDragRange(), Math.min(rest, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Keeps a scrolling parent (the list) from taking over the horizontal drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSurfaceOffset = left - getSurfaceRestLeft();
            if (mBottomView != null) {
                mBottomView.offsetLeftAndRight(dx);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int range = getDragRange();
            boolean open;
            if (xvel < -mMinFlingVelocity) {
                open = true;
            } else if (xvel > mMinFlingVelocity) {
                open = false;
            } else {
                open = -mSurfaceOffset > range / 2;
            }
            int rest = getSurfaceRestLeft();
            mDragHelper.settleCapturedViewAt(open ? rest - range : rest, releasedChild.getTop());
            invalidate();
        }
    }
}
