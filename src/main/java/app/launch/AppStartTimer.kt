package app.launch

import android.os.Process
import android.os.SystemClock
import app.report.ReportUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Launch timing: the process start, the named launch events marked since then (in uptime ms) and
 * the draw phases of the first screen (first decor draw, then the first vsync after it).
 */
object AppStartTimer {
    enum class DrawPhase { FIRST_DECOR_DRAW, FIRST_VSYNC_AFTER_DRAW }

    class TimestampEntry(@JvmField val key: String, @JvmField val timestamp: Long)

    /** Uptime of each marked event, by name. */
    @JvmField
    val timestamps = ConcurrentHashMap<String, Long>()

    @Volatile
    private var phase = DrawPhase.FIRST_DECOR_DRAW

    /** Uptime (ms) at which the process started. */
    @JvmStatic
    fun getAppStartUptime(): Long = Process.getStartUptimeMillis()

    @JvmStatic
    fun isDrawPhase(drawPhase: DrawPhase): Boolean = phase == drawPhase

    /** Moves on to [drawPhase] if it is the one after the current phase; true when it did. */
    @JvmStatic
    @Synchronized
    fun markPhase(drawPhase: DrawPhase): Boolean {
        if (drawPhase.ordinal != phase.ordinal + 1) return false
        phase = drawPhase
        return true
    }

    /** Time (ms) from the process start to [timestamp]. */
    @JvmStatic
    fun formatElapsed(timestamp: Long): Long = timestamp - getAppStartUptime()

    fun markEvent(key: String) {
        timestamps[key] = SystemClock.uptimeMillis()
    }

    /** Marks [key] (the name attribution timing gives a step). */
    fun record(key: String) = markEvent(key)

    /** Marks [key] as the end of a timing and reports it. */
    fun end(key: String) {
        markEvent(key)
        reportEvent(key)
    }

    /** Reports how long after the process start [key] was marked. */
    fun reportEvent(key: String) {
        val timestamp = timestamps[key] ?: return
        ReportUtil.report("app_start_timing", mapOf("event" to key, "duration" to formatElapsed(timestamp)), 0)
    }

    /** Forgets the marks of [keys], so a new attribution timing starts clean. */
    fun reset(vararg keys: String) {
        keys.forEach { timestamps.remove(it) }
    }

    /** Marks [key] as the start of a timing. */
    fun start(key: String) = markEvent(key)
}
