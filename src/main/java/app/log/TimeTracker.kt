/*
 * Tracks named timing flows: startFlow creates a Flow keyed by id, addStep and recordPerceivedStep
 * append timestamped steps, and endFlow removes the "video-data-flow" flow and logs a boxed report
 * of per-step and cumulative costs. Every message goes through logByLevel, which maps
 * android.util.Log levels onto Logger3. Flows live in a concurrent map and steps in a synchronized
 * list, so steps can be added from several threads. A step for a flow id that was never started is
 * still logged but not stored.
 */
package app.log

import android.os.SystemClock
import android.util.Log
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object TimeTracker {
    /**
     * Keyed by flowId; starting the same id again replaces the earlier Flow and drops its steps.
     */
    val flows = ConcurrentHashMap<String, Flow>()

    /**
     * ERROR and WARN use the matching Logger3 calls; INFO passes a flag that is false only when
     * filterTag is "info-bean"; DEBUG, VERBOSE and any other value log as debug.
     */
    fun logByLevel(level: Int, msg: String, filterTag: String?) {
        when (level) {
            Log.ERROR -> Logger3.error("TimeTracker", msg)
            Log.WARN -> Logger3.warn("TimeTracker", msg)
            Log.INFO -> Logger3.info("TimeTracker", 4, msg, filterTag != "info-bean")
            Log.DEBUG -> Logger3.debug("TimeTracker", msg)
            Log.VERBOSE -> Logger3.debug("TimeTracker", msg)
            else -> Logger3.debug("TimeTracker", msg)
        }
    }

    fun startFlow(flowId: String) {
        flows[flowId] = Flow(flowId)
        val msg = "[" + flowId + "] Start tracking "
        logByLevel(Log.INFO, msg, null)
    }

    /**
     * The step is stored only if the flow exists, but it is logged either way; e.g. addStep("x",
     * "decode", "net") logs "[x] decode   tag:net".
     */
    fun addStep(flowId: String, stepName: String, filterTag: String? = null, level: Int = Log.INFO) {
        val flow = flows[flowId]
        flow?.let {
            it.steps.add(Flow.Step(stepName, SystemClock.elapsedRealtime(), null, null, filterTag))
        }
        val tagText = if (filterTag != null) " tag:" + filterTag else ""
        logByLevel(level, "[" + flowId + "] " + stepName + "  " + tagText, filterTag)
    }

    /**
     * Steps are stored only after startFlow("video_perceived_time") has run; otherwise they are
     * just logged with their extra map.
     */
    fun recordPerceivedStep(stepName: String, extra: Map<String, Any>) {
        addStepWithExtra("video_perceived_time", stepName, extra)
        val msg = "[video_perceived_time] " + stepName + " (" + extra + ") "
        logByLevel(Log.INFO, msg, null)
    }

    private fun addStepWithExtra(flowId: String, stepName: String, extraParams: Map<String, Any>?) {
        val flow = flows[flowId]
        flow?.let {
            // toMap copies the caller's map, so later changes to it do not alter the stored step.
            it.steps.add(Flow.Step(stepName, SystemClock.elapsedRealtime(), null, extraParams?.toMap(), null))
        }
    }

    /**
     * The END line is logged even when no "video-data-flow" exists, in which case the method
     * returns without a report.
     */
    fun endFlow(filteredTags: Set<String>?) {
        Logger3.info("TimeTracker", 12, "[video-data-flow] END", false)
        val flow = flows.remove("video-data-flow") ?: return
        // Total cost is measured from Flow creation, not from the first step.
        val totalTime = SystemClock.elapsedRealtime() - flow.startTime
        val report = StringBuilder()
        report.append("\n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        report.append("\n║ TimeTracker Report: [" + flow.flowId + "]")
        report.append("\n║ Total Cost: " + totalTime + "ms")
        report.append("\n\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")

        // Iterating a Collections.synchronizedList requires holding its lock, otherwise a
        // concurrent addStep could cause a ConcurrentModificationException.
        synchronized(flow.steps) {
            // lastTime advances only past reported steps, so a skipped step's time is folded into
            // the next shown step's delta.
            var lastTime = flow.startTime
            if (flow.steps.isEmpty()) {
                report.append("\n║ No steps recorded.")
            } else {
                var validCount = 0
                for ((index, step) in flow.steps.withIndex()) {
                    // The number comes from the step's position in the list, so skipped steps
                    // leave gaps in the numbering.
                    val displayIndex = index + 1
                    val costFromLast = step.time - lastTime
                    val costFromStart = step.time - flow.startTime
                    val filterTag = step.filterTag
                    // Only tagged steps can be filtered; a null filteredTags set or a null tag
                    // keeps the step.
                    val shouldFilterByTag = filterTag != null && filteredTags != null && filteredTags.contains(filterTag)
                    // E.g. with startTime 1000 and steps at 1200 and 1150, the second gives -50 ms
                    // and is dropped, while a later step at 1300 shows +100 ms.
                    val isNegativeCost = costFromLast < 0

                    if (shouldFilterByTag || isNegativeCost) {
                        continue
                    }

                    report.append("\n║ [Step " + displayIndex + "] " + step.name)
                    if (filterTag != null && filterTag.isNotEmpty()) {
                        report.append("  [" + step.filterTag + "]")
                    }
                    report.append("\n║    +" + costFromLast + "ms  (at " + costFromStart + "ms)")
                    validCount++
                    lastTime = step.time
                }

                // Reached only when steps exist but every one was skipped by tag or negative cost.
                if (validCount == 0) {
                    report.append("\n║ All steps were filtered.")
                }
            }
        }

        report.append("\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        logByLevel(Log.DEBUG, report.toString(), null)
    }

    class Flow(val flowId: String) {
        /**
         * Uses elapsedRealtime, a monotonic clock, so step deltas are unaffected by wall-clock
         * changes.
         */
        val startTime: Long = SystemClock.elapsedRealtime()
        val steps: MutableList<Step> = Collections.synchronizedList(mutableListOf())

        data class Step(
            val name: String,
            val time: Long,
            val extra: String?,
            val extraParams: Map<String, Any>?,
            val filterTag: String?
        )
    }
}
