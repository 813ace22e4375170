package app.log

import android.util.Log

/**
 * The app's logging facade over android.util.Log. The four-argument forms take an Android log
 * level (Log.DEBUG ... Log.ERROR; other values log at DEBUG) and whether the line may also go to
 * the remote log, which this build does not have.
 */
object Logger3 {
    /** The remote log level (Logger2's name for it). */
    const val LOG_LEVEL = 0

    private fun write(level: Int, tag: String?, msg: String?, t: Throwable? = null) {
        val text = if (t == null) msg.toString() else msg + '\n' + Log.getStackTraceString(t)
        Log.println(if (level in Log.VERBOSE..Log.ASSERT) level else Log.DEBUG, tag ?: "null", text)
    }

    @JvmStatic fun d(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun d(tag: String?, level: Int, msg: String?, onlineDebug: Boolean) = write(level, tag, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun log(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun debug(tag: String?, message: String?) = write(Log.DEBUG, tag, message)
    @JvmStatic fun debug(tag: String?, level: Int, message: String?, toRemote: Boolean) = write(level, tag, message)
    @JvmStatic fun event(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun i(tag: String?, msg: String?) = write(Log.INFO, tag, msg)
    @JvmStatic fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg)
    @JvmStatic fun info(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun w(tag: String?, msg: String?) = write(Log.WARN, tag, msg)
    @JvmStatic fun warn(tag: String?, msg: String?) = write(Log.WARN, tag, msg)
    @JvmStatic @JvmOverloads fun e(tag: String?, msg: String?, t: Throwable? = null) = write(Log.ERROR, tag, msg, t)
    @JvmStatic @JvmOverloads fun error(tag: String?, msg: String?, t: Throwable? = null) = write(Log.ERROR, tag, msg, t)
    @JvmStatic @JvmOverloads fun logError(tag: String?, msg: String?, t: Throwable? = null) = write(Log.ERROR, tag, msg, t)
    @JvmStatic fun logDebug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)
    @JvmStatic fun logInfo(tag: String?, msg: String?) = write(Log.INFO, tag, msg)
    @JvmStatic fun logInfo(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun logWarning(tag: String?, msg: String?) = write(Log.WARN, tag, msg)
    @JvmStatic fun logWithLevel(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun logEvent(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun write(tag: String?, level: Int, msg: String?, toRemote: Boolean) = write(level, tag, msg)
    @JvmStatic fun logException(tag: String?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t)
    @JvmStatic fun logFailure(tag: String?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t)

    /** Logs an exception report under its type; this build has no crash-report service. */
    @JvmStatic fun reportException(msg: String?, type: String?, toServer: Boolean) = write(Log.ERROR, type, msg)
}
