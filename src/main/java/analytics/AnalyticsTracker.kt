/*
 * The pairs become the event map in order, so a repeated key keeps its last value.
 */
package analytics

import app.report.ReportUtil

/**
 * The deep-link trampoline's analytics sink: each call reports one "deep_link" event whose
 * parameters are the given pairs (the link, its outcome, timings).
 */
object AnalyticsTracker {
    fun track(vararg params: Pair<String, Any?>) {
        ReportUtil.report("deep_link", mapOf(*params))
    }
}
