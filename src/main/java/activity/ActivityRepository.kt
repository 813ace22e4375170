/*
 * Fetches the banner list through a lazily built service and returns its first banner, or null
 * when the call fails or no banner exists.
 */
package activity

import com.white.light.valvora.service.ActivityInfo

object ActivityRepository {

    private val apiService: ActivityService by lazy(ActivityServiceInitializer())

    suspend fun getActivityConfig(): ActivityInfo? {
        val response = apiService.getBanners()
        return if (response.isSuccess) {
            response.data?.banners?.firstOrNull()
        } else {
            null
        }
    }
}
