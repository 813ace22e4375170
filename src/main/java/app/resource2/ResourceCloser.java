/*
 * Releases a resource according to its runtime type. An AutoCloseable is closed, an
 * ExecutorService is shut down and awaited, a TypedArray is recycled, and a MediaMetadataRetriever
 * or MediaDrm is released. Because AutoCloseable is tested first, a type matching several branches
 * is closed through close().
 */
package app.resource2;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceCloser {
    public static void closeResource(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            // Safe cast after instanceof check
            ((AutoCloseable) resource).close();
        } else if (resource instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) resource;
            // The shared common pool is left untouched rather than shut down.
            if (service != ForkJoinPool.commonPool()) {
                boolean isTerminated = service.isTerminated();
                if (!isTerminated) {
                    service.shutdown();
                    boolean interrupted = false;
                    // Waits in one-day slices until the service terminates. The first interrupt
                    // triggers shutdownNow, later interrupts are only absorbed, and waiting
                    // continues either way.
                    while (!isTerminated) {
                        try {
                            isTerminated = service.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                service.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    // Restores the interrupt status consumed by the catch so callers can still see
                    // it.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if ((Object) resource instanceof MediaDrm) {
            ((MediaDrm) (Object) resource).release();
        } else {
            // Unsupported types reach this branch, and so does null, since every instanceof test
            // fails for it.
            throw new IllegalArgumentException();
        }
    }
}
