/*
 * Declares the suspending HTTP GET call for the banner list, wrapped in ApiResponse.
 */
package activity

import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.service.ActivityResponse
import retrofit2.http.GET as Endpoint

interface ActivityService {
    @Endpoint("banner/list")
    suspend fun getBanners(): ApiResponse<ActivityResponse>
}
