/*
 * Success consumer for the push status report. It logs the sent value under the same tag as
 * PushStatusError and ignores the response, which may be null.
 */
package pushapi

import app.log.Logger3
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.push.impl.report.DeviceTaskStatusData

/** The push status report was answered: logs the status that was sent. */
class PushStatusSuccess(private val enabled: Int) : (ApiResponse<DeviceTaskStatusData>?) -> Unit {
    override fun invoke(response: ApiResponse<DeviceTaskStatusData>?) {
        Logger3.info("PushService", "report push status $enabled success")
    }
}
