/*
 * An ExecutorService that is also AutoCloseable, so try-with-resources shuts it down and then
 * blocks until every task has finished.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public interface ApmExecutorService extends ExecutorService, ApmExecutor, AutoCloseable {

  @Override
  default void close() {
    // The common pool is skipped, so close returns at once for it.
    if (this != ForkJoinPool.commonPool()) {
      boolean terminated = isTerminated();
      if (!terminated) {
        shutdown();
        boolean interrupted = false;
        while (!terminated) {
          try {
            terminated = awaitTermination(1L, TimeUnit.DAYS);
          } catch (InterruptedException e) {
            // Only the first interrupt calls shutdownNow; the wait continues until termination,
            // and the interrupt flag is restored afterwards.
            if (!interrupted) {
              shutdownNow();
              interrupted = true;
            }
          }
        }
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }
}
