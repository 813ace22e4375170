/*
 * Runnable that does one of three jobs on target, chosen by kind. 0 hands an xb_2 to
 * BannerAdLoader.b, 1 trims a PackStateStore cache directory, and any other value completes a
 * PendingJob with true. The trim clears the store's pending flag before it starts and signals the
 * store's condition when it ends, both under the store's lock.
 */
package app.tasks

import worker.runnable.PackStateStore
import worker.runnable.SdkLogger
import com.ironsource.xb_2
import com.unity3d.ironsourceads.banner.BannerAdLoader
import logging.LogBehavior
import java.util.PriorityQueue
import jobs.PendingJob

/**
 * target must be the type that kind selects, or the cast in run throws ClassCastException.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val applicationInit = target as xb_2
                BannerAdLoader.b(applicationInit)
            }

            1 -> {
                val application = target as PackStateStore
                application.lock.lock()
                try {
                    application.isTrimPending = false
                } finally {
                    application.lock.unlock()
                }
                try {
                    SdkLogger.log(LogBehavior.CACHE, "C", "trim started")
                    // Files leave this queue in the order set by PackStateStore.FileEntry's
                    // comparison, so that order decides which files are deleted first.
                    val queue = PriorityQueue<PackStateStore.FileEntry>()
                    var count = 0L
                    var totalSize = 0L
                    // A null listing, such as for a missing directory, leaves count and size at
                    // zero, so nothing is removed.
                    val files = application.directory.listFiles(PackStateStore.FileFilters.cacheFiles)
                    if (files != null) {
                        val i = files.iterator()
                        while (i.hasNext()) {
                            val file = i.next()
                            val entry = PackStateStore.FileEntry(file)
                            queue.add(entry)
                            SdkLogger.log(
                                LogBehavior.CACHE,
                                "C",
                                "  trim considering time=" + entry.timestamp + " name=" + file.name
                            )
                            totalSize += file.length()
                            count++
                        }
                    }
                    // Remove entries in queue order until at most 1 MiB and 1024 files remain
                    while (
                        totalSize > 1048576 ||
                        count > 1024
                    ) {
                        val file = queue.remove().file
                        SdkLogger.log(LogBehavior.CACHE, "C", "  trim removing " + file.name)
                        // The size is read before the delete, because a deleted file reports
                        // length 0. Example: 1030 files totalling 800 KB lose six files, which
                        // brings the count to 1024.
                        totalSize -= file.length()
                        count--
                        file.delete()
                    }
                } finally {
                    // Runs in finally so threads waiting on the condition are woken even if the
                    // scan or a delete throws.
                    application.lock.lock()
                    try {
                        application.condition.signalAll()
                    } finally {
                        application.lock.unlock()
                    }
                }
            }

            else -> (target as PendingJob).complete(true)
        }
    }

}
