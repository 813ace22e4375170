package tracking

import app.report.ReportUtil

/** Reports an event about a link the user opened (e.g. click_push_msg), with the link as jump_url. */
object EventTracker {
    fun track(eventName: String, jumpUrl: String) {
        ReportUtil.report(eventName, mapOf("jump_url" to jumpUrl))
    }
}
