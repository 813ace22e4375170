/*
 * Supplies three execution targets built from one ExecutorService: a main-thread executor that
 * posts to a Handler on the main looper, a SerialExecutor wrapping the service, and a coroutine
 * dispatcher over that serial executor. All three are created at construction and the same
 * instances are returned on every call.
 */
package task.executor;

import androidx.work.impl.utils.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class DefaultTaskRunner implements TaskRunner {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainThreadExecutor mainExecutor = new MainThreadExecutor(this);

    public final SerialExecutor serialExecutor;

    public final CoroutineDispatcher dispatcher;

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
        this.serialExecutor = new SerialExecutor(executorService);
        // Building the dispatcher once here replaces the interface default, which makes a new
        // dispatcher on each call; both run their work through the serial executor.
        this.dispatcher = ExecutorsKt.from(this.serialExecutor);
    }

    @Override
    @NonNull
    public final MainThreadExecutor getMainExecutor() {
        return this.mainExecutor;
    }

    @Override
    @NonNull
    public final CoroutineDispatcher getDispatcher() {
        return this.dispatcher;
    }

    @Override
    @NonNull
    public final SerialExecutor getSerialExecutor() {
        return this.serialExecutor;
    }
}
