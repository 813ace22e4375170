/*
 * Gives access to main-thread and serial executors; by default the dispatcher is rebuilt from the
 * serial executor on each call, and post queues work on it.
 */
package task.executor;

import androidx.work.impl.utils.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import androidx.annotation.NonNull;

public interface TaskRunner {
    @NonNull
    default CoroutineDispatcher getDispatcher() {
        return ExecutorsKt.from(getSerialExecutor());
    }

    @NonNull
    DefaultTaskRunner.MainThreadExecutor getMainExecutor();

    @NonNull
    SerialExecutor getSerialExecutor();

    default void post(@NonNull Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }
}
