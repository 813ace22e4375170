/*
 * A Retrofit suspend endpoint: the call suspends until the answer arrives and returns the envelope
 * without checking it.
 */
package api

import com.white.light.valvora.device.model.DeviceRegisterData
import com.white.light.valvora.device.model.DeviceRegisterRequest
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** Registers this device with the backend, which answers the device id it knows it by. */
interface DeviceApi {
    @POST("device/register/v1")
    suspend fun register(@Body request: DeviceRegisterRequest): ApiResponse<DeviceRegisterData>
}
