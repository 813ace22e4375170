/*
 * Runs submitted tasks on a lazily created scheduled thread pool, whose worker threads are named
 * RestSend:N and given a fixed priority.
 */
package com.alibaba.sdk.android.tbrest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RestSendExecutor {
    /**
     * Static and shared by every instance: the first execute call creates it with that instance's
     * poolSize, and later instances reuse it whatever their own poolSize.
     */
    public static ScheduledExecutorService executor;

    /**
     * Read only when the pool is created, so later changes leave existing threads untouched; 1
     * equals Thread.MIN_PRIORITY.
     */
    public static int threadPriority = 1;

    public static final AtomicInteger threadCounter = new AtomicInteger();

    public static class RestSendThreadFactory implements ThreadFactory {

        private final int priority;

        public RestSendThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter is static, so numbering continues across factories: RestSend:0, then
            // RestSend:1.
            int index = threadCounter.getAndIncrement();
            String name = "RestSend:" + index;
            Thread thread = new Thread(r, name);
            thread.setPriority(priority);
            return thread;
        }

    }

    public Integer poolSize = 2;

    public synchronized void execute(Runnable task) {
        try {
            if (executor == null) {
                executor = Executors.newScheduledThreadPool(poolSize, new RestSendThreadFactory(threadPriority));
            }
            // submit stores a task's exception in the returned Future, which is discarded here, so
            // task failures are not reported. Only pool creation or rejected submission errors
            // reach the catch.
            executor.submit(task);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
