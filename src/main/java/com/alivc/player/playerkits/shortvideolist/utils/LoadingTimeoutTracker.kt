/*
 * Tracks loading spells from string events and reports the elapsed milliseconds, once per spell,
 * when a spell outlasts timeoutMs, using a check posted on mainHandler. A start posts that check
 * for the time still remaining, and an end records its time and cancels it. A start within
 * mergeGapMs of the last end continues the same spell.
 */
package com.alivc.player.playerkits.shortvideolist.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class LoadingTimeoutTracker(
    private val timeoutMs: Long = 4000L,
    private val mergeGapMs: Long = 500L,
    private val mainHandler: Handler = Handler(Looper.getMainLooper()),
    private val onTimeout: (Int) -> Unit
) {
    private var loadingStartMs: Long = 0L
    private var loadingLastEndMs: Long = 0L
    private var hasTimeoutReported: Boolean = false
    private var timeoutRunnable: Runnable? = null

    /**
     * 返回当前“有效”的 loading 时长（毫秒）
     * - 未在 loading 或超过合并阈值：返回 0
     * - 正在 loading：返回 now - start
     * - 仅补发 end（无 start）：使用合并视为一段：返回 end - start（若无 start 则 0）
     */
    fun getCurrentLoadingDurationMs(): Int {
        if (loadingStartMs == 0L) return 0
        val now = SystemClock.elapsedRealtime()
        if (loadingLastEndMs > 0L && (now - loadingLastEndMs) > mergeGapMs) return 0
        val endMs = if (loadingLastEndMs > 0L) loadingLastEndMs else now
        val duration = endMs - loadingStartMs
        return if (duration >= 0L) duration.toInt() else 0
    }

    private fun scheduleTimeout() {
        if (loadingStartMs == 0L) return
        if (loadingLastEndMs > 0L) return
        if (hasTimeoutReported) return
        val now = SystemClock.elapsedRealtime()
        val elapsed = now - loadingStartMs
        // With timeoutMs 4000 and a merged spell that started 1500 ms ago, the check is posted
        // 2500 ms out; an overdue spell posts with zero delay.
        val delay = (timeoutMs - elapsed).let { if (it > 0) it else 0L }

        cancelTimeout()
        val runnable = Runnable { checkTimeout(this) }
        mainHandler.postDelayed(runnable, delay)
        timeoutRunnable = runnable
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
    }

    private fun checkTimeout(tracker: LoadingTimeoutTracker) {
        // State is re-checked when the posted check runs, since an end or reset may have arrived
        // after posting.
        if (tracker.loadingStartMs == 0L || tracker.loadingLastEndMs > 0L || tracker.hasTimeoutReported) return
        val now = SystemClock.elapsedRealtime()
        val elapsed = (now - tracker.loadingStartMs).toInt()
        if (elapsed >= tracker.timeoutMs) {
            tracker.hasTimeoutReported = true
            tracker.onTimeout(elapsed)
        }
    }

    private fun updateLoadingTimer(nowMs: Long) {
        if (loadingStartMs == 0L) {
            loadingStartMs = nowMs
            hasTimeoutReported = false
        } else if (loadingLastEndMs > 0L && nowMs - loadingLastEndMs > mergeGapMs) {
            loadingStartMs = nowMs
            hasTimeoutReported = false
        }
        // Clearing the end marks loading as active, which both scheduleTimeout and checkTimeout
        // require.
        loadingLastEndMs = 0L
    }

    fun onLoadingEvent(event: String) {
        val now = SystemClock.elapsedRealtime()
        // Other event strings are ignored.
        when (event) {
            "load_start" -> {
                updateLoadingTimer(now)
                scheduleTimeout()
            }
            "load_end" -> {
                loadingLastEndMs = now
                cancelTimeout()
            }
        }
    }

    fun reset() {
        loadingStartMs = 0L
        loadingLastEndMs = 0L
        hasTimeoutReported = false
        cancelTimeout()
    }
}
