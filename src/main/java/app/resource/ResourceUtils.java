/*
 * Releases a resource with the call its type needs. An AutoCloseable is closed, and an executor
 * other than the common ForkJoinPool is shut down and awaited. A TypedArray is recycled, and the
 * two media classes are released.
 */
package app.resource;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceUtils {
    public static void closeResource(AutoCloseable closeable) throws Exception {
        boolean restoreInterrupt = false;
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }

        if (closeable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) closeable;
            // The common ForkJoinPool is shared across the process, so it is left running.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean isTerminated = executorService.isTerminated();
                if (!isTerminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    // Waits in one-day steps, and the loop ends only when awaitTermination returns
                    // true.
                    while (!isTerminated) {
                        try {
                            isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            // The first interrupt escalates to shutdownNow while waiting goes on;
                            // later interrupts are absorbed until the executor terminates.
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        restoreInterrupt = true;
                    }
                    // Catching InterruptedException cleared the thread's interrupt status, so it
                    // is set again here for callers to see.
                    if (restoreInterrupt) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }

        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }

        if (closeable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) closeable).release();
        } else {
            if (closeable instanceof MediaDrm) {
                ((MediaDrm) closeable).release();
                return;
            }
            // A null argument fails every instanceof check and ends here.
            throw new IllegalArgumentException();
        }
    }
}
