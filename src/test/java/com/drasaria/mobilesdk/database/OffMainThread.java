package com.drasaria.mobilesdk.database;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a test's database work on a background thread, as Room asks of its callers, and rethrows
 * what it threw.
 */
final class OffMainThread {
  /** Database work that returns nothing and may throw. */
  interface Job {
    void run() throws Exception;
  }

  static void run(Job job) throws Exception {
    call(() -> {
      job.run();
      return null;
    });
  }

  static <T> T call(Callable<T> job) throws Exception {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      return executor.submit(job).get();
    } catch (ExecutionException e) {
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw (Exception) e.getCause();
    } finally {
      executor.shutdown();
    }
  }
}
