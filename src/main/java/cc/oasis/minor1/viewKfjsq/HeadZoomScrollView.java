package cc.oasis.minor1.viewKfjsq;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that widens a header view while the user drags down at its top, then animates it
 * back on release (the ScrollView form of HeadZoomRecyclerView).
 */
public class HeadZoomScrollView extends ScrollView {

    /** Widening per pixel dragged. */
    private static final float SCALE_RATIO = 0.4f;
    /** The header grows to at most this many times its width. */
    private static final float SCALE_TIMES = 2;
    /** Milliseconds of the way back per pixel of widening. */
    private static final float REPLY_RATIO = 0.5f;

    private View zoomView;
    private int zoomViewWidth = 0;
    private int zoomViewHeight = 0;
    private boolean scaling = false;
    private float startY = 0;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Without a view of the caller's, the first view inside the content is zoomed.
        if (zoomView == null && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            zoomView = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomView != null && (zoomViewWidth <= 0 || zoomViewHeight <= 0)) {
            zoomViewWidth = zoomView.getMeasuredWidth();
            zoomViewHeight = zoomView.getMeasuredHeight();
        }
        if (zoomView == null || zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaling) {
                    // Zooming starts only when the drag begins at the top.
                    if (getScrollY() == 0) {
                        startY = ev.getY();
                    } else {
                        return super.onTouchEvent(ev);
                    }
                }
                int distance = (int) ((ev.getY() - startY) * SCALE_RATIO);
                if (distance >= 0) {
                    scaling = true;
                    setZoom(distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                replyView();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void replyView() {
        float extra = zoomView.getMeasuredWidth() - zoomViewWidth;
        if (extra <= 0) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(extra, 0.0f).setDuration((long) (extra * REPLY_RATIO));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((float) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    /** Widens the header by s pixels, keeping its aspect and its centre. */
    private void setZoom(float s) {
        if ((zoomViewWidth + s) / zoomViewWidth > SCALE_TIMES) {
            return;
        }
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.width = (int) (zoomViewWidth + s);
        lp.height = (int) (zoomViewHeight * ((zoomViewWidth + s) / zoomViewWidth));
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(-(lp.width - zoomViewWidth) / 2, 0, 0, 0);
        }
        zoomView.setLayoutParams(lp);
    }
}
