/*
 * Lets a view be dragged downward and, on release, either dismissed or sprung back to zero
 * translation. ACTION_DOWN records the raw Y and translation baseline and starts both a
 * VelocityTracker and a small window of timed samples. ACTION_MOVE moves the view by the finger's
 * delta, never above its resting position. ACTION_UP or ACTION_CANCEL takes the larger of the two
 * velocity estimates, checks it and the drag distance against Config, releases all tracking state,
 * then calls onDismiss or animates back. When a gesture's ACTION_DOWN never reached onTouch,
 * rebaseForCurrentTouch must be called first so deltas and velocity start from the current event.
 */
package com.alivc.player.playerkits.shortvideolist.component

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.OvershootInterpolator
import kotlin.math.max

class DragTouchListener(
    private val config: Config = Config(),
    private val onDismiss: () -> Unit
) : View.OnTouchListener {

    /**
     * The distance threshold is dismissDistanceRatio of the view height, and the velocity
     * threshold is converted from dp/s to px/s by screen density, so at density 3 the default 2000
     * dp/s becomes 6000 px/s.
     */
    data class Config(
        val dismissDistanceRatio: Float = 0.30f,
        val dismissVelocityDpPerSec: Float = 2000f,
        val springBackDurationMs: Long = 220L,
        val springTension: Float = 0.9f,
        val velocityWindowMs: Long = 80L
    )

    private var velocityTracker: VelocityTracker? = null
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    private var downRawY = 0f
    private var startTranslationY = 0f

    /**
     * A six-slot window holding the most recent event times and raw Y values; sampleSize counts
     * the filled slots, up to 6.
     */
    private val sampleTimes = LongArray(6)
    private val sampleRawYs = FloatArray(6)
    private var sampleSize = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops any running spring-back, so the view's current mid-animation translation
                // becomes the new drag baseline.
                v.animate().cancel()
                activePointerId = event.getPointerId(0)

                downRawY = event.rawY
                startTranslationY = v.translationY

                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(event)
                resetVelocitySampling()
                addVelocitySample(event)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                addVelocitySample(event)
                // Raw screen Y is used because the view's own coordinates shift as it is
                // translated.
                val dy = event.rawY - downRawY
                val newTranslation = startTranslationY + dy

                // 单向下拉（不允许向上拉）
                v.translationY = if (newTranslation < 0f) 0f else newTranslation
                return true
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val actionIndex = event.actionIndex
                val pointerId = event.getPointerId(actionIndex)
                if (pointerId == activePointerId) {
                    val newPointerIndex = if (actionIndex == 0) 1 else 0
                    if (newPointerIndex < event.pointerCount) {
                        activePointerId = event.getPointerId(newPointerIndex)
                    }
                }
                // 双指抬起不做“关闭”判定
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.addMovement(event)
                addVelocitySample(event)

                val downwardVelocity = computeDownwardVelocityPxPerSec(v)
                val velocityThreshold =
                    config.dismissVelocityDpPerSec * v.resources.displayMetrics.density

                // A negative layout height such as MATCH_PARENT also yields 0 here, which sets the
                // distance threshold to Float.MAX_VALUE, so only velocity can dismiss. With a
                // height of 1200 px, the threshold is 1200 × 0.30 = 360 px.
                val viewHeight = v.height.takeIf { it > 0 } ?: v.layoutParams?.height ?: 0
                val dismissDistance =
                    if (viewHeight > 0) viewHeight * config.dismissDistanceRatio else Float.MAX_VALUE

                val currentDy = v.translationY.coerceAtLeast(0f)

                val shouldDismiss =
                    (currentDy >= dismissDistance) || (downwardVelocity >= velocityThreshold)

                // The tracker is recycled and the samples are dropped before either branch runs,
                // so the next ACTION_DOWN starts with fresh state.
                cleanupVelocity()

                if (shouldDismiss) {
                    onDismiss()
                } else {
                    v.animate()
                        .translationY(0f)
                        .setDuration(config.springBackDurationMs)
                        .setInterpolator(OvershootInterpolator(config.springTension))
                        .withEndAction { v.translationY = 0f }
                        .start()
                }
                // Runs on every release, whether or not the view is dismissed.
                v.performClick()
                return true
            }
        }

        return false
    }

    /**
     * 触摸事件没有经过 onTouch(ACTION_DOWN) 时，以当前事件作为新的按下基准。
     */
    fun rebaseForCurrentTouch(v: View, event: MotionEvent) {
        downRawY = event.rawY
        startTranslationY = v.translationY

        resetVelocitySampling()
        addVelocitySample(event)

        // An existing tracker is cleared and reused rather than replaced.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker?.clear()
        }
        velocityTracker?.addMovement(event)
    }

    /**
     * Appends until the window is full, then shifts every entry left, dropping the oldest; a
     * seventh sample moves slots 1–5 into 0–4 and is written to slot 5.
     */
    private fun addVelocitySample(event: MotionEvent) {
        val t = event.eventTime
        val y = event.rawY

        if (sampleSize < sampleTimes.size) {
            sampleTimes[sampleSize] = t
            sampleRawYs[sampleSize] = y
            sampleSize++
        } else {
            for (i in 1 until sampleTimes.size) {
                sampleTimes[i - 1] = sampleTimes[i]
                sampleRawYs[i - 1] = sampleRawYs[i]
            }
            sampleTimes[sampleTimes.size - 1] = t
            sampleRawYs[sampleRawYs.size - 1] = y
        }
    }

    private fun cleanupVelocity() {
        velocityTracker?.recycle()
        velocityTracker = null
        activePointerId = MotionEvent.INVALID_POINTER_ID
        resetVelocitySampling()
    }

    /**
     * Upward speeds count as 0. Taking the larger estimate lets a short, fast flick still dismiss
     * even if one estimate reads low.
     */
    private fun computeDownwardVelocityPxPerSec(view: View): Float {
        val tracker = velocityTracker
        val vt = if (tracker != null) {
            tracker.computeCurrentVelocity(1000)
            tracker.getYVelocity(activePointerId).coerceAtLeast(0f)
        } else {
            0f
        }

        val sampled = computeVelocityFromSamples().coerceAtLeast(0f)
        return max(vt, sampled)
    }

    /**
     * Walks back from the second-to-last sample while the earlier sample is still within
     * velocityWindowMs of the last one. For times 0,20,40,60,80,100 and an 80 ms window, it stops
     * at index 1, giving dt = 80, so 160 px of movement gives 2000 px/s. At least one pair is
     * always used, even if the gap is wider than the window.
     */
    private fun computeVelocityFromSamples(): Float {
        val size = sampleSize
        if (size < 2) return 0f

        val lastIndex = size - 1
        val lastT = sampleTimes[lastIndex]
        val lastY = sampleRawYs[lastIndex]

        var startIndex = lastIndex - 1
        while (startIndex > 0 && lastT - sampleTimes[startIndex - 1] <= config.velocityWindowMs) {
            startIndex--
        }

        val startT = sampleTimes[startIndex]
        val startY = sampleRawYs[startIndex]

        // Clamping to 1 ms avoids dividing by zero when two samples share a timestamp.
        val dt = (lastT - startT).coerceAtLeast(1L)
        val dy = lastY - startY
        return dy / dt * 1000f
    }

    private fun resetVelocitySampling() {
        // Only the count is reset; old slot values are overwritten before they are read again.
        sampleSize = 0
    }
}
