/*
 * Turns a vertical drag at an edge of the first child into a refresh. Both touch methods record
 * the down point and call startDragIfPulled. That method starts a drag only past the touch slop,
 * toward an edge the direction allows and the child cannot scroll further toward, and stores that
 * edge in activeEdge. While dragging, the pull distance (half the finger travel) shapes a
 * CircularProgressDrawable that dispatchDraw paints over the children. On release, finishPull
 * either starts refreshing and notifies the listener, or drops the pull. While refreshing, no
 * touches are handled until setRefreshing(false).
 */
package cc.oasis.minor1.viewKfjsq.swiperefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Pull-to-refresh container that can be pulled at its top, its bottom or both (setDirection).
 * Its first child is the scrolling content: a pull starts only when that child cannot scroll any
 * further towards the pulled edge. A pull past the trigger distance starts refreshing and tells
 * the listener which edge was pulled; setRefreshing(false) hides the spinner again.
 */
public class KfjsqSwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(KfjsqSwipyRefreshLayoutDirection direction);
    }

    /**
     * Finger travel is halved: a 100 px drag makes a 50 px pull.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int INDICATOR_SIZE_DP = 40;
    /**
     * At density 2 this is 128 px of pull, i.e. 256 px of finger travel past the slop.
     */
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final int touchSlop;
    private final int indicatorSize;
    private final int triggerDistance;
    private final CircularProgressDrawable progress;

    /**
     * canPullTop only rejects BOTTOM and canPullBottom only rejects TOP, so any other value lets
     * both edges pull.
     */
    private KfjsqSwipyRefreshLayoutDirection direction = KfjsqSwipyRefreshLayoutDirection.TOP;
    /** The edge of the current pull or refresh: TOP or BOTTOM. */
    private KfjsqSwipyRefreshLayoutDirection activeEdge = KfjsqSwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * The indicator's offset in pixels from the active edge: triggerDistance while refreshing, 0
     * when hidden.
     */
    private float pullDistance;

    public KfjsqSwipyRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public KfjsqSwipyRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        indicatorSize = (int) (INDICATOR_SIZE_DP * density);
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * density);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        // The callback lets the drawable's animation ask this view to redraw; verifyDrawable
        // accepts it so those requests are honoured.
        progress.setCallback(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(KfjsqSwipyRefreshLayoutDirection direction) {
        if (direction == null) {
            return;
        }
        this.direction = direction;
        // During a refresh the running refresh's edge is kept, so the spinner stays where it is.
        if (!refreshing) {
            activeEdge = direction == KfjsqSwipyRefreshLayoutDirection.BOTTOM
                    ? KfjsqSwipyRefreshLayoutDirection.BOTTOM : KfjsqSwipyRefreshLayoutDirection.TOP;
        }
    }

    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        progress.setColorSchemeColors(colors);
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the spinner without telling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current state does nothing, so a running spinner is not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        dragging = false;
        if (refreshing) {
            // The spinner is held at the trigger distance, fully in view at the active edge.
            pullDistance = triggerDistance;
            progress.setArrowEnabled(false);
            progress.start();
        } else {
            progress.stop();
            pullDistance = 0;
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == progress || super.verifyDrawable(who);
    }

    /**
     * With no child, both pull checks treat the content as unable to scroll, so either allowed
     * edge can pull.
     */
    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullTop() {
        View target = target();
        // canScrollVertically(-1) being false means the content is already at its top.
        return direction != KfjsqSwipyRefreshLayoutDirection.BOTTOM
                && (target == null || !target.canScrollVertically(-1));
    }

    private boolean canPullBottom() {
        View target = target();
        return direction != KfjsqSwipyRefreshLayoutDirection.TOP
                && (target == null || !target.canScrollVertically(1));
    }

    /**
     * A list view at a pullable edge asks to keep the gesture as soon as it moves; that request is
     * not honoured, so the pull can still take over.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Only an AbsListView child's request is dropped, and only while at least one allowed edge
        // is reached; other children's requests pass through.
        if (target() instanceof AbsListView && (canPullTop() || canPullBottom())) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, both touch methods return false, so events reach the child as usual.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // Each new gesture starts from zero pull.
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Once a drag starts this returns true, and the rest of the gesture comes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                pullDistance = 0;
                // Claiming the down event keeps the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (dragging) {
                    float dy = (ev.getY() - downY) * DRAG_RATE;
                    // Measured from the slop-adjusted downY: downY 100 with slop 16 becomes 116,
                    // so y 316 gives (316 - 116) * 0.5 = 100. Dragging back past the start clamps
                    // to 0 instead of switching edge.
                    pullDistance = Math.max(0, activeEdge == KfjsqSwipyRefreshLayoutDirection.TOP ? dy : -dy);
                    // The fraction runs 0..1 up to the trigger; it grows the arrow and the arc to
                    // 80% of the circle, while rotation keeps increasing past the trigger.
                    float fraction = Math.min(1f, pullDistance / triggerDistance);
                    progress.setArrowEnabled(true);
                    progress.setArrowScale(fraction);
                    progress.setStartEndTrim(0f, 0.8f * fraction);
                    progress.setProgressRotation(0.5f * pullDistance / triggerDistance);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishPull();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the pull without refreshing.
                dragging = false;
                pullDistance = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(float y) {
        // Once dragging, the edge and origin are fixed for the rest of the gesture.
        if (dragging) {
            return;
        }
        float dy = y - downY;
        // The top is checked first, and only a downward move can start a top pull.
        if (dy > touchSlop && canPullTop()) {
            dragging = true;
            activeEdge = KfjsqSwipyRefreshLayoutDirection.TOP;
            // Shifting the origin by the slop makes the pull start at zero instead of jumping by
            // the slop.
            downY += touchSlop;
        } else if (dy < -touchSlop && canPullBottom()) {
            dragging = true;
            activeEdge = KfjsqSwipyRefreshLayoutDirection.BOTTOM;
            downY -= touchSlop;
        }
    }

    private void finishPull() {
        // At or past the trigger, setRefreshing(true) snaps pullDistance to the trigger distance
        // before the listener hears which edge was pulled; a shorter pull just hides the spinner.
        if (pullDistance >= triggerDistance) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh(activeEdge);
            }
        } else {
            pullDistance = 0;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pullDistance <= 0) {
            return;
        }
        // The offset is capped at 1.5 times the trigger (192 px when the trigger is 128 px), so
        // the spinner stops following the finger.
        float offset = Math.min(pullDistance, triggerDistance * 1.5f);
        int left = (getWidth() - indicatorSize) / 2;
        // At the bottom, the spinner's top sits offset pixels above the bottom edge and rises into
        // view; at the top, its bottom edge sits at offset and slides down from above the view.
        int top = activeEdge == KfjsqSwipyRefreshLayoutDirection.BOTTOM
                ? (int) (getHeight() - offset) : (int) (offset - indicatorSize);
        // Drawn after super.dispatchDraw, so the spinner covers the children.
        progress.setBounds(left, top, left + indicatorSize, top + indicatorSize);
        progress.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshing) {
            progress.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is stopped while detached; onAttachedToWindow restarts it if a refresh is
        // still running.
        progress.stop();
        super.onDetachedFromWindow();
    }
}
