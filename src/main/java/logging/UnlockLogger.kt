/*
 * Passes every message to Logger3.d with the same fixed level and flag arguments.
 */
package logging

import app.log.Logger3

/** The unlock service's log lines, under the UnLockProcess tag. */
object UnlockLogger {
    @JvmStatic fun log(msg: String) = Logger3.d("UnLockProcess", 12, msg, false)
}
