package task.executor;

import serial.SerialQueueExecutor;

import coroutines.DispatcherFactory;
import coroutines.TaskDispatcher;

import androidx.annotation.NonNull;

public interface TaskRunner {
    @NonNull
    default TaskDispatcher getDispatcher() {
        // Builds a new dispatcher on each call unless an implementation overrides this, as
        // DefaultTaskRunner does with its cached one.
        return DispatcherFactory.fromExecutor(getSerialExecutor());
    }

    @NonNull
    DefaultTaskRunner.MainThreadExecutor getMainExecutor();

    @NonNull
    SerialQueueExecutor getSerialExecutor();

    /**
     * Work runs on the serial executor, not on the main thread.
     */
    default void post(@NonNull Runnable runnable) {
        getSerialExecutor().execute(runnable);
    }
}
