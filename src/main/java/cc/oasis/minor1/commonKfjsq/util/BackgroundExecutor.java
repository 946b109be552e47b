/*
 * Runs tasks off the calling thread on one shared thread pool that is built lazily on the first
 * call to execute. The pool starts with 80 threads, and extra tasks wait in a queue with no size
 * limit.
 */
package cc.oasis.minor1.commonKfjsq.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static volatile ExecutorService executor;

    private static Executor getExecutor() {
        // Double-checked locking: the volatile field lets threads skip the lock once the pool
        // exists, and the second null check inside the lock stops two racing threads from each
        // building a pool.
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(80, 300, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable runnable) {
        BackgroundExecutor.getExecutor().execute(runnable);
    }

}
