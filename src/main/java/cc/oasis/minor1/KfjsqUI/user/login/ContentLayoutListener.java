package cc.oasis.minor1.KfjsqUI.user.login;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Keeps LoginKfjsqActivity's form above the soft keyboard: when the visible window ends above the
 * bottom of contentWrapTop, contentWrap is scrolled up by the part that is covered; otherwise it is
 * scrolled back.
 */
final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final LoginKfjsqActivity activity;

    ContentLayoutListener(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        activity.contentWrap.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        activity.contentWrapTop.getLocationInWindow(location);
        int covered = location[1] + activity.contentWrapTop.getHeight() + activity.contentWrap.getScrollY() - visible.bottom;
        int scrollY = covered > 0 ? covered : 0;
        if (activity.contentWrap.getScrollY() != scrollY) {
            activity.contentWrap.scrollTo(0, scrollY);
        }
    }
}
