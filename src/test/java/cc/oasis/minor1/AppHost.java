package cc.oasis.minor1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cc.oasis.minor1.commonKfjsq.util.UserSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

/**
 * The app's host for the tests and the start: the server replacement on 127.0.0.1, the app's host
 * setting pointed at it, the launcher activity started as Android starts it, and each screen that
 * is reached printed with its visible texts.
 */
public final class AppHost {
    /** The device's Android ID, by which the server replacement knows its guest. */
    public static final String ANDROID_ID = "3f2a9c0d5e7b1a46";
    private static ApiServer server;

    private AppHost() {
    }

    /** Starts the server replacement once per run and points the app's API host at it. */
    public static ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        UserSession.defaultHost = server.baseUrl();
        UserSession.devHost = server.baseUrl();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the home screen does, on a device that has an Android ID. */
    public static Activity launch() throws ClassNotFoundException {
        server();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, and prints its screen. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(() -> false, 300);
        print(activity);
        return activity;
    }

    /** Follows the next activity that the app started, if any. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Runs the main looper (and its clock) while background work goes on, until done() or the time is up. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Touches a view's centre as a finger does. The view must have a size, lie on the window once
     * its scrolling parent has brought it in, and be the view that the touch presses.
     */
    public static void touch(Window window, View view) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = window.getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(name + " is 0 px");
        }
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
            throw new AssertionError(name + " lies off the screen");
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        if (!view.isPressed()) {
            throw new AssertionError(name + " is not reached by a touch");
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Prints a screen: the activity's name, then the texts that are shown. */
    public static String print(Activity activity) {
        String screen = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
        System.out.println("[screen] " + screen);
        return screen;
    }

    public static String print(Dialog dialog) {
        String screen = dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView());
        System.out.println("[screen] " + screen);
        return screen;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
