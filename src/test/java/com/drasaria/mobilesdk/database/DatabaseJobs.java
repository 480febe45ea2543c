package com.drasaria.mobilesdk.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What both database tests share: running work on a background thread, as Room asks of its
 * callers, rethrowing what it threw, and a migration from an older file.
 */
final class DatabaseJobs {
  /** Database work that returns nothing and may throw. */
  interface Job {
    void run() throws Exception;
  }

  /**
   * Wraps the job as a Callable that returns null, so both forms share one executor path.
   */
  static void run(Job job) throws Exception {
    call(() -> {
      job.run();
      return null;
    });
  }

  static <T> T call(Callable<T> job) throws Exception {
    // The work runs on a new thread, never the test's main looper thread, which Room refuses.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      return executor.submit(job).get();
    } catch (ExecutionException e) {
      // Unwraps the cause so a test sees the job's own Error or exception, never
      // ExecutionException.
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw (Exception) e.getCause();
    } finally {
      executor.shutdown();
    }
  }

  /** A migration from version 2 to 1 that runs the given statements. */
  static Migration migrationFrom2(String... statements) {
    // Goes from 2 down to 1; with no statements it only passes Room's schema check.
    return new Migration(2, 1) {
      @Override
      public void migrate(SupportSQLiteDatabase database) {
        for (String statement : statements) {
          database.execSQL(statement);
        }
      }
    };
  }
}
