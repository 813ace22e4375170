/*
 * Scheduled variant of the closable executor service; close repeats the same shutdown-and-wait
 * sequence, so try-with-resources finishes scheduled and queued work before moving on.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public interface ApmScheduledExecutorService extends ScheduledExecutorService, ApmExecutorService, AutoCloseable {

  @Override
  default void close() {
    if (this != ForkJoinPool.commonPool()) {
      boolean terminated = isTerminated();
      if (!terminated) {
        shutdown();
        boolean interrupted = false;
        while (!terminated) {
          try {
            // Waits in one-day slices; an interrupt ends the current wait but not the loop, so
            // close still returns only once the service has terminated.
            terminated = awaitTermination(1L, TimeUnit.DAYS);
          } catch (InterruptedException e) {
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
