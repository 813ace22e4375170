/*
 * Appends value to the caller's builder, which is changed in place, and logs the whole text at the
 * given level.
 */
package logutil

import app.log.Logger3

/** The outlined "append the value, then log the message" helper. */
object LogBuilder {
    @JvmStatic
    fun appendAndLog(message: StringBuilder, value: Any?, tag: String, onlineDebug: Boolean, level: Int) =
        Logger3.d(tag, level, message.append(value).toString(), onlineDebug)
}
