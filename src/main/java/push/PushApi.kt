/*
 * Declares one POST endpoint whose reply arrives as an RxJava Single of the backend's ApiResponse
 * wrapper.
 */
package push

import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.push.impl.report.DeviceTaskStatusData
import com.white.light.valvora.push.impl.report.ReportDeviceTaskStatusRequest
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's push API (Retrofit): reports whether this device can show push notifications. */
interface PushApi {
    /**
     * The path is relative, so it is resolved against the base URL of the Retrofit instance that
     * creates this interface.
     */
    @POST("push/report_status/v1")
    fun report(@Body request: ReportDeviceTaskStatusRequest): Single<ApiResponse<DeviceTaskStatusData>>
}
