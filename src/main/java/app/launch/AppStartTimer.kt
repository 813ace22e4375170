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

    /** Uptime (ms) at which the running stage timing started; 0 when none runs. */
    @Volatile
    private var stageOrigin = 0L

    /** Forgets the marks of [keys] and the running stage timing. */
    fun reset(vararg keys: String) {
        keys.forEach { timestamps.remove(it) }
        stageOrigin = 0L
    }

    /** Starts a stage timing at [key]: later stages are measured from here. */
    fun start(key: String) {
        markEvent(key)
        stageOrigin = timestamps[key] ?: 0L
    }

    /** Marks stage [key] of the running timing and reports how long after its start it came. */
    fun record(key: String) {
        val origin = stageOrigin
        if (origin == 0L || timestamps.containsKey(key)) return
        markEvent(key)
        ReportUtil.report(key, mapOf("duration" to (timestamps[key] ?: origin) - origin), 0)
    }

    /** Marks the last stage [key] and ends the running timing. */
    fun end(key: String) {
        record(key)
        stageOrigin = 0L
    }

    /** Reports how long after the process start [key] was marked. */
    fun reportEvent(key: String) {
        val timestamp = timestamps[key] ?: return
        ReportUtil.report("app_start_timing", mapOf("event" to key, "duration" to formatElapsed(timestamp)), 0)
    }
}
