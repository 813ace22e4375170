package app.clipboard

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import app.log.Logger3

/**
 * Reads the clipboard for first-launch attribution. Android hands the clipboard only to the app
 * whose window has the focus, so the read waits for the activity's first frame and, while the
 * clipboard reads empty, retries (ClipboardRetryTask) before giving up with null.
 */
object ClipboardReader {
    @JvmField
    val instance = this

    private const val RETRY_DELAY_MS = 300L

    private val mainHandler: Handler by lazy(MainHandlerProvider())

    /** Reads the clipboard once [activity] is on screen and hands the text (or null) to [callback]. */
    fun readOnActivityEntry(activity: Activity, callback: (String?) -> Unit) {
        val application = activity.application
        activity.window.decorView.post {
            val clip = try {
                readClipboard(application, "entry", null)
            } catch (e: Exception) {
                Logger3.error("ClipboardUtil", "getClipboardText error, source=entry, ${e.message}")
                null
            }
            if (clip.isNullOrEmpty()) scheduleRetry(application, callback, 0) else callback(clip)
        }
    }

    /** The clipboard's text, or [fallback] when it holds none; [source] names the read in the log. */
    fun readClipboard(application: Application, source: String, fallback: String?): String? {
        val manager = application.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = manager?.primaryClip
        val text = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(application)?.toString() else null
        Logger3.debug("ClipboardUtil", 12, "[$source] clipboard text=$text", false)
        return if (text.isNullOrEmpty()) fallback else text
    }

    /** Reads again after a pause; [attempt] counts the reads already done. */
    @JvmStatic
    fun scheduleRetry(application: Application, callback: (String?) -> Unit, attempt: Int) {
        mainHandler.postDelayed(ClipboardRetryTask(attempt, application, callback, RETRY_DELAY_MS), RETRY_DELAY_MS)
    }

    /** Empties the clipboard, so a link that led to a jump is not read again. */
    @JvmStatic
    fun clearClipboard(context: Context) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip()
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""))
        }
    }
}
