/*
 * Counts down on a Button once per second, showing the remaining seconds in a dimmed colour while
 * the button cannot be clicked. When the count ends it restores the finished label, colour and
 * clickable, enabled state. The constructor starts the timer at once, and the running flag tracks
 * the ticks and the finish.
 */
package cc.oasis.minor1.commonKfjsq;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

public class ButtonCountDownTimer extends CountDownTimer {
    /**
     * Stays false after construction until the first onTick runs, even though the timer has
     * already started.
     */
    private boolean running;
    private final String TAG = "MyCountDownTimer";
    private Button button;
    private String finishedText;
    private Context context;

    /**
     * The third argument becomes millisInFuture, the total duration, while ticks fire every 1000
     * ms.
     */
    public ButtonCountDownTimer(Context context, Button button, String finishedText, long countDownInterval) {
        super(countDownInterval, 1000);
        running = false;
        this.context = context;
        this.button = button;
        this.finishedText = finishedText;
        start();
    }

    @Override
    public void onFinish() {
        if (this.button != null) {
            this.button.setTextColor(context.getResources().getColor(R.color.cl00be99));
            this.button.setText(finishedText);
            this.button.setClickable(true);
            this.button.setEnabled(true);
        }
        running = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        running = true;
        if (this.button != null) {
            LogUtil2.d(TAG, "设置倒计时");
            this.button.setClickable(false);
            this.button.setTextColor(context.getResources().getColor(R.color.white_65));
            // Integer division truncates, so 59500 ms left shows "59".
            this.button.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }

    public boolean isRunning() {
        return running;
    }
}
