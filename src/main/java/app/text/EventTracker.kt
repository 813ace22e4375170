package app.text

import app.report.ReportUtil

/** Reports a plain user action [event] on [page]. */
object EventTracker {
    fun track(page: String, event: String) {
        ReportUtil.report(event, mapOf("page" to page))
    }
}
