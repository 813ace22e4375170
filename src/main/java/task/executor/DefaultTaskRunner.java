package task.executor;

import serial.SerialQueueExecutor;

import coroutines.DispatcherFactory;
import coroutines.TaskDispatcher;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class DefaultTaskRunner implements TaskRunner {
    /**
     * Bound to the main looper, so the runner can be built on any thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainThreadExecutor mainExecutor = new MainThreadExecutor(this);

    public final SerialQueueExecutor serialExecutor;

    public final TaskDispatcher dispatcher;

    /**
     * Every runnable is posted to the main thread, even when execute is called from that thread.
     */
    public final class MainThreadExecutor implements Executor {
        public final DefaultTaskRunner taskRunner;

        public MainThreadExecutor(DefaultTaskRunner taskRunner) {
            this.taskRunner = taskRunner;
        }

        @Override // java.util.concurrent.Executor
        public final void execute(@NonNull Runnable runnable) {
            this.taskRunner.mainHandler.post(runnable);
        }
    }

    public DefaultTaskRunner(@NonNull ExecutorService executorService) {
        // All work passed to the service goes through one serial queue, and the dispatcher shares
        // that queue.
        this.serialExecutor = new SerialQueueExecutor(executorService);
        this.dispatcher = DispatcherFactory.fromExecutor(this.serialExecutor);
    }

    @Override
    @NonNull
    public final MainThreadExecutor getMainExecutor() {
        return this.mainExecutor;
    }

    @Override
    @NonNull
    public final TaskDispatcher getDispatcher() {
        return this.dispatcher;
    }

    @Override
    @NonNull
    public final SerialQueueExecutor getSerialExecutor() {
        return this.serialExecutor;
    }
}
