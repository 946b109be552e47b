package cc.oasis.minor1.netTest;

import java.lang.ref.WeakReference;

/**
 * Worker task of AutoNetTestActivity for a discarded test: stops the running NetTester, waits
 * until it has ended, then asks the activity's handler to close the page (HandlerCallback.MSG_DISCARDED).
 */
final class StopTestTask implements Runnable {
    private final WeakReference<AutoNetTestActivity> activityRef;

    StopTestTask(AutoNetTestActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        AutoNetTestActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        NetTester tester = activity.netTester;
        if (tester != null) {
            tester.stop();
            while (tester.isRunning()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        activity.handler.sendEmptyMessage(HandlerCallback.MSG_DISCARDED);
    }
}
