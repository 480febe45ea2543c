// Stand-in for android.arch.core:runtime, which no registry serves: only the members that Room
// 1.1.1's runtime calls, written from those callers.
package android.arch.core.executor;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tells Room whether it runs on the main thread and runs its disk work on a background thread.
 */
public class ArchTaskExecutor {
  private static final ArchTaskExecutor INSTANCE = new ArchTaskExecutor();

  /**
   * One daemon thread here; the library's default executor has two.
   */
  private final ExecutorService mDiskIO = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "arch_disk_io");
    thread.setDaemon(true);
    return thread;
  });

  public static ArchTaskExecutor getInstance() {
    return INSTANCE;
  }

  public boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public void executeOnDiskIO(Runnable runnable) {
    mDiskIO.execute(runnable);
  }
}
