/*
 * Rate-limits taps with one timestamp shared by every caller, so a tap on one list can block a tap
 * on another.
 */
package debounce

import android.os.SystemClock

/** One click window shared by the list taps: a tap within the interval of the last accepted one is dropped. */
object ClickDebounce {
    @JvmField
    var lastClickTime = 0L

    /** True when this tap comes too soon and must be dropped; otherwise it is accepted and starts a new window. */
    @JvmStatic
    fun shouldInterrupt(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Dropped taps do not move the window. With an 800 ms interval and an accepted tap at
        // 1000, a tap at 1500 is dropped and one at 1800 is accepted.
        if (now - lastClickTime < interval) return true
        lastClickTime = now
        return false
    }

    /** The panels' buttons: a tap within 800 ms of the last accepted one is dropped. */
    @JvmStatic
    fun shouldSkip(): Boolean = shouldInterrupt(800L)
}
