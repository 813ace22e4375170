/*
 * Logs through TLog and reports exceptions to the crash-analysis service; every call into these
 * services is wrapped so a failure there never reaches the caller. Messages are prefixed with an
 * epoch-millisecond timestamp and a UI or BG thread tag, and exception reports can trigger a
 * delayed log upload.
 */
package app.log

import com.alibaba.ha.adapter.service.tlog.TLogService
import com.aliyun.emas.apm.crash.ApmCrashAnalysis
import com.taobao.tao.log.TLogInitializer
import java.text.SimpleDateFormat
import java.util.Locale

object Logger2 {

    const val LOG_LEVEL = 0

    private val timeFormatter = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        }
    }

    // init for tLog
    init {
        // Runs once when the object is first used; any Throwable is swallowed so a missing or
        // failing TLog setup cannot break the first logging call.
        try {
            TLogInitializer.getInstance().setDebugMode(true)
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * Produces "[<epoch ms>][UI] msg" on the main looper's thread and "[<epoch ms>][BG] msg" on
     * any other thread, including threads without a looper.
     */
    fun formatMessage(msg: String): String {
        val isMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
        val threadTag = if (isMain) "UI" else "BG"
        val timestamp = System.currentTimeMillis()
        return "[" + timestamp.toLong() + "][" + threadTag + "] " + msg
    }

    /**
     * The exception is recorded under the custom key "type" first; only when toServer is true is
     * an upload of msg scheduled on the main looper 3000 ms later.
     */
    fun reportException(msg: String, type: String, toServer: Boolean) {
        try {
            ApmCrashAnalysis.getInstance().setCustomKey("type", type)
            ApmCrashAnalysis.getInstance().recordException(Exception(msg))
        } catch (ignored: Throwable) {
        }
        if (toServer) {
            try {
                // The log upload of the merged runnable's kind 5 (skeleton.DispatchRunnable2).
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    { TLogService.positiveUploadTlog(msg) }, 3000
                )
            } catch (ignored: Throwable) {
            }
        }
    }

    fun w(tag: String, message: String) {
        try {
            // Passes an empty string as the first argument and the formatted message, so each
            // warning carries the timestamp and thread tag.
            TLogService.logw("", tag, formatMessage(message))
        } catch (ignored: Throwable) {
        }
    }

}
