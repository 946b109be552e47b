/*
 * Runs on the main thread and turns messages from the test's worker thread into screen updates:
 * progress redraws the result list and the counter, finish hides the progress bar and re-enables
 * the start button, and discard closes the activity.
 */
package cc.oasis.minor1.netTest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.oasis.minor1.R;

import java.util.List;

/** Main-thread side of AutoNetTestActivity: shows the NetTester's progress and results. */
final class HandlerCallback implements Handler.Callback {
    static final int MSG_PROGRESS = 1;
    static final int MSG_FINISHED = 2;
    static final int MSG_DISCARDED = 3;

    private final AutoNetTestActivity activity;

    HandlerCallback(AutoNetTestActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the activity began finishing are consumed without touching
        // its views.
        if (activity.isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case MSG_PROGRESS:
                activity.progressBar.setVisibility(View.VISIBLE);
                // arg1 is the number of measurements done and arg2 the total, e.g. 3 of 8.
                activity.progressMessage.setText(activity.getString(R.string.auto_test_progress, msg.arg1, msg.arg2));
                activity.resultAdapter.setItems((List<TestResult>) msg.obj);
                activity.resultAdapter.notifyDataSetChanged();
                break;
            case MSG_FINISHED:
                activity.messageDialog.cancelProgress();
                activity.progressBar.setVisibility(View.GONE);
                // arg1 is 1 when the run was stopped, otherwise 0.
                activity.progressMessage.setText(msg.arg1 == 1 ? R.string.auto_test_stopped : R.string.auto_test_finished);
                activity.resultAdapter.setItems((List<TestResult>) msg.obj);
                activity.resultAdapter.notifyDataSetChanged();
                activity.startButton.setClickable(true);
                break;
            case MSG_DISCARDED:
                activity.messageDialog.cancelProgress();
                activity.finish();
                break;
            default:
                // Returning false lets the Handler deal with unknown codes itself.
                return false;
        }
        return true;
    }
}
