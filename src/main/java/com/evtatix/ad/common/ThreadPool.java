package com.evtatix.ad.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker threads of the ad module, for blocking work such as ad requests and image
 * downloads.
 */
public class ThreadPool {

    private static ExecutorService executor;

    private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static void runThread(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
