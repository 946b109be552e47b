package cc.oasis.minor1.commonKfjsq.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

/**
 * Counts a verify-code button down for a minute: while it runs the button is not clickable and
 * shows the running text with the seconds left, and the code field has the focus; afterwards the
 * button shows the finished text and can be tapped again.
 */
public class CountDownHelper {

    private static final long DURATION = 60 * 1000L;

    private final Activity activity;
    private Button button;
    private EditText codeInput;
    private String runningText = "";
    private String finishedText = "";
    private CountDownTimer timer;

    private CountDownHelper(Activity activity) {
        this.activity = activity;
    }

    public static CountDownHelper create(Activity activity) {
        return new CountDownHelper(activity);
    }

    public void bind(Button button, EditText codeInput) {
        this.button = button;
        this.codeInput = codeInput;
    }

    public void setTexts(String runningText, String finishedText) {
        this.runningText = runningText;
        this.finishedText = finishedText;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        button.setClickable(false);
        if (codeInput != null) {
            codeInput.requestFocus();
        }
        timer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (activity.isFinishing()) {
                    cancel();
                    return;
                }
                button.setText(runningText + " (" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                button.setText(finishedText);
                button.setClickable(true);
            }
        };
        timer.start();
    }
}
