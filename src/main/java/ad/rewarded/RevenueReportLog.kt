/*
 * Logging helpers for the revenue report under the rewarded-ad log tag: success logs the request's
 * response id, and failure logs the throwable's message.
 */
package ad.rewarded

import app.log.Logger3
import com.white.light.valvora.ad.net.AdReportRevenueRequest

/** The revenue report's answer, logged with the ad response it was for. */
internal fun Any?.logRevenueResponse(request: AdReportRevenueRequest) {
    Logger3.d("admob_pk", 12, "reportRevenue success: responseId=" + request.adResponseId, false)
}

internal fun Throwable.logRevenueError() {
    Logger3.e("admob_pk", "reportRevenue failed: " + message)
}
