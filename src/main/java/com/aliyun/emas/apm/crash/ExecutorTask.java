/*
 * Runnable that holds three untyped references and a type code, and picks its body from that code
 * when run. Code 0 runs TaskRunner.runCallable. Every other code calls a third-party static method
 * with the three references.
 */
package com.aliyun.emas.apm.crash;

import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.TTAppEventLogger;

public final class ExecutorTask implements Runnable {
    /**
     * Chooses the body in run, and is fixed at construction.
     */
    public final int taskType;
    public final Object first;
    public final Object second;
    public final Object third;

    public ExecutorTask(
            Object objectRef,
            Object hashMapRef,
            Object fieldOrMethod,
            int taskType
    ) {
        this.taskType = taskType;
        first = objectRef;
        second = hashMapRef;
        third = fieldOrMethod;
    }

    // The task type selects which of the two task bodies runs
    @Override
    public final void run() {
        // The references are cast only here, so a mismatch between taskType and the stored objects
        // surfaces as a ClassCastException when run executes.
        switch (taskType) {
            case 0:
                // first must be a Callable, second an Executor and third a TaskCompletionSource.
                TaskRunner.runCallable(
                        (java.util.concurrent.Callable) first,
                        (java.util.concurrent.Executor) second,
                        (com.google.android.gms.tasks.TaskCompletionSource) third
                );
                break;
            // Any taskType other than 0 lands here, not just 1.
            default:
                TTAppEventLogger.a(
                        (TTAppEventLogger) first,
                        (java.util.concurrent.atomic.AtomicBoolean) second,
                        (TikTokBusinessSdk.TTInitCallback) third
                );
                break;
        }
    }
}
