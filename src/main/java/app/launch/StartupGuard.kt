/*
 * Holds one process-wide atomic flag, starting false, for start-up code to test and set.
 */
package app.launch

import java.util.concurrent.atomic.AtomicBoolean

object StartupGuard {

    val startupGuard = AtomicBoolean(false)
}
