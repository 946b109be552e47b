/*
 * Worker-thread body of a test run: builds a NetTester whose listener forwards each progress step
 * and the final result as messages to the activity's handler, so views are only touched on the
 * main thread, then runs the test to its end on this thread.
 */
package cc.oasis.minor1.netTest;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Worker task of AutoNetTestActivity: runs a new NetTester and passes its progress and end to the
 * activity's handler (HandlerCallback.MSG_PROGRESS, MSG_FINISHED).
 */
final class StartTestTask implements Runnable {
    /**
     * Weak, so a queued task does not keep a closed activity alive; if the activity is gone, run
     * does nothing.
     */
    private final WeakReference<AutoNetTestActivity> activityRef;

    StartTestTask(AutoNetTestActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        final AutoNetTestActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        NetTester tester = new NetTester(activity, new NetTester.Listener() {
            @Override
            public void onProgress(int done, int total, List<TestResult> results) {
                Message msg = activity.handler.obtainMessage(HandlerCallback.MSG_PROGRESS, done, total, results);
                activity.handler.sendMessage(msg);
            }

            @Override
            public void onFinished(List<TestResult> results, boolean stopped) {
                Message msg = activity.handler.obtainMessage(HandlerCallback.MSG_FINISHED, stopped ? 1 : 0, 0, results);
                activity.handler.sendMessage(msg);
            }
        });
        // Set before run, which blocks until the test ends, so a stop task can find this tester
        // while it runs.
        activity.netTester = tester;
        tester.run();
    }
}
