/*
 * Concatenates prefix and detail and logs the result at error level; the other three functions are
 * aliases. A null part appears as the text "null".
 */
package logging

import app.log.Logger3

/** Logs a failure as "prefix + detail" at error level under tag. */
object ErrorLogger {
    @JvmStatic fun log(prefix: String?, detail: String?, tag: String?) = Logger3.e(tag, prefix + detail)
    @JvmStatic fun logError(prefix: String?, detail: String?, tag: String?) = log(prefix, detail, tag)
    @JvmStatic fun error(prefix: String?, detail: String?, tag: String?) = log(prefix, detail, tag)
    @JvmStatic fun logFailure(prefix: String?, detail: String?, tag: String?) = log(prefix, detail, tag)
}
