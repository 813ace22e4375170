/*
 * Builds its own client through ClientRegistry from a NetworkConfig that points at a fresh
 * BackendServer, with the interceptors applied in the listed order. It calls three endpoints: a
 * feed page that parses as success, a drama detail the backend rejects with a business code, and a
 * revenue report POST returned as an RxJava Single. The server starts in the field initializer and
 * stops after each test. JUnit makes a new instance for each test, so no backend state carries
 * from one test to the next here.
 */
package app.network

import com.google.gson.annotations.SerializedName
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.NetworkRxUtils
import headers.HeaderMaps
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import server.BackendServer

/** Requests through the app's client (ClientRegistry, its Retrofit and interceptors) to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
    /**
     * has_next in the JSON maps to hasNext through the Gson annotation; feeds and cursor match by
     * name.
     */
    class FeedPage(val feeds: List<Map<String, Any>>, val cursor: String, @SerializedName("has_next") val hasNext: Boolean)

    interface Api {
        @GET("drama_mall/feeds")
        suspend fun feeds(@Query("cursor") cursor: String, @Query("page_size") size: Int, @Query("refresh_type") type: Int): ApiResult<FeedPage>

        @GET("video/video_detail/v1/")
        suspend fun detail(@Query("drama_id") dramaId: String): ApiResult<Map<String, Any>>

        @POST("ad/report_revenue")
        fun reportRevenue(@Body body: Map<String, String>): Single<ApiResponse<Map<String, Any>>>
    }

    private val server = BackendServer().start()

    // The interceptors of ApiClients.apiClient that are in the build, in its order.
    private val api = ClientRegistry.getClient(
        NetworkConfig(
            baseUrl = server.baseUrl,
            interceptors = listOf(NetworkCheckInterceptor(), RetryInterceptor(30), BizCodeInterceptor(), HeaderInjector(HeaderMaps.defaultHeaders)),
        )
    ).create(Api::class.java)

    @After
    fun stop() = server.stop()

    @Test
    fun feedPageComesBackParsedAsSuccess() {
        // Empty cursor, page size 2, refresh type 1: the first page returns two feeds, the cursor
        // "2" for the next page, and has_next true.
        val result = runBlocking { api.feeds("", 2, 1) }
        val page = (result as ApiResult.Success).data
        assertEquals(listOf("1003", "1001"), page.feeds.map { it["drama_id"] })
        assertEquals("2", page.cursor)
        assertTrue(page.hasNext)
    }

    @Test
    fun businessErrorCodeComesBackAsError() {
        // A drama id the backend does not have comes back as ApiResult.Error with the backend's
        // code and message, not as a thrown exception.
        val result = runBlocking { api.detail("9999") } as ApiResult.Error
        assertEquals(951003, result.code)
        assertEquals("drama not found: 9999", result.exception.message)
    }

    @Test
    fun whitelistedPostIsRetriedAfterAServerError() {
        // Only the next call to this path answers 503; the request count of two below shows that
        // one retry followed and succeeded.
        server.failNext("ad/report_revenue", 503)
        // toSafeSingle gives an ApiResult; its Success data is the ApiResponse, whose own data is
        // the backend's body.
        val result = NetworkRxUtils.toSafeSingle(api.reportRevenue(mapOf("ad_response_id" to "r1", "placement_id" to "reward_unlock"))).blockingGet()
        assertEquals(mapOf("accepted" to true), (result as ApiResult.Success).data.data)
        assertEquals(2, server.requests.count { it == "POST ad/report_revenue" })
    }
}
