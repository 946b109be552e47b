package cc.oasis.minor1.viewKfjsq;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Colours the system status bar. statusBarAlpha (0 to 255) is how much black is laid over the bar:
 * 0 leaves the colour as it is, 255 makes the bar black.
 */
public class StatusBarUtilKfjsq {

    /** The views already moved down by the status bar height. */
    private static final Map<View, Boolean> offsetViews = new WeakHashMap<>();

    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, statusBarAlpha));
    }

    /**
     * Lets the content (typically a header image) reach under the status bar, which becomes
     * transparent apart from the black overlay. needOffsetView, when given, is moved down once by
     * the status bar height so that it stays clear of the bar.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(clamp(statusBarAlpha), 0, 0, 0));
        if (needOffsetView != null && !offsetViews.containsKey(needOffsetView)) {
            ViewGroup.LayoutParams params = needOffsetView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += DeviceInfo.getStatusBarHeight(activity);
                needOffsetView.setLayoutParams(params);
                offsetViews.put(needOffsetView, Boolean.TRUE);
            }
        }
    }

    private static int darken(int color, int statusBarAlpha) {
        float keep = 1 - clamp(statusBarAlpha) / 255f;
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return Color.rgb(red, green, blue);
    }

    private static int clamp(int alpha) {
        return Math.max(0, Math.min(255, alpha));
    }
}
