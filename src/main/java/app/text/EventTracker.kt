/*
 * Sends one report through ReportUtil with the page as its only parameter; the two offer fields
 * are plain shared slots that other code fills.
 */
package app.text

import app.report.ReportUtil

/** Reports a plain user action [event] on [page]. */
object EventTracker {
    /** Tab and trigger of the first-recharge offer on screen, for the pendant's click reports. */
    var tabName: String? = null
    var triggerScene: String? = null

    fun track(page: String, event: String) {
        ReportUtil.report(event, mapOf("page" to page))
    }
}
