/*
 * Runs each submitted task immediately on the calling thread, with no queue or thread switch.
 */
package app.credentials;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
