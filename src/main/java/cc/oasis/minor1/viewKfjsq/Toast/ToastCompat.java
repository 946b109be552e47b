package cc.oasis.minor1.viewKfjsq.Toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A system Toast made from the application context, so that a toast asked for by a closing screen
 * is still shown. position 0 shows it at the system's usual place, 1 in the middle of the screen.
 * A duration other than Toast.LENGTH_LONG shows it briefly, as the system does.
 */
public class ToastCompat {

    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration, int position) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast = Toast.makeText(appContext, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (position == 1) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return new ToastCompat(toast);
    }

    public static ToastCompat makeText(Context context, int resId, int duration, int position) {
        return makeText(context, context.getResources().getText(resId), duration, position);
    }

    public void show() {
        toast.show();
    }
}
