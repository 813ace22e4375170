/*
 * Runs a launch-log job chosen by kind; only kind 1 acts. AttributionHolder flushes the same log
 * with false when the attribution arrives.
 */
package app.callbacks

import app.launch.LaunchLogger

/** The launch log's delayed jobs, by kind: 1 sends the held launch log when its wait is over. */
class DelayedRunnable(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> LaunchLogger.flushPendingLaunch(true)
        }
    }
}
