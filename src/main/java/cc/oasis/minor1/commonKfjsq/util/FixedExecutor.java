/*
 * Runs tasks on one lazily created pool of exactly 10 threads, shared by every caller; tasks
 * beyond 10 wait in the pool's queue.
 */
package cc.oasis.minor1.commonKfjsq.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FixedExecutor {

  private static volatile ExecutorService executor;

  public static Executor getExecutor() {
    // Same double-checked locking on a volatile field, so only one pool is ever built even under
    // concurrent first calls.
    if (executor == null) {
      synchronized (FixedExecutor.class) {
        if (executor == null) {
          executor = Executors.newFixedThreadPool(10);
        }

      }
    }
    return executor;
  }

  public static void execute(Runnable runnable) {
    FixedExecutor.getExecutor().execute(runnable);
  }
}
