package activity

object ActivityRepository {

    private val apiService: ActivityService by lazy(ActivityServiceInitializer())

    /**
     * Returns only the first banner, or null on a failed response, missing data or an empty list.
     */
    suspend fun getActivityConfig(): Any? {
        val response = apiService.getBanners()
        return if (response.isSuccess) {
            response.data?.getBanners()?.firstOrNull()
        } else {
            null
        }
    }
}
