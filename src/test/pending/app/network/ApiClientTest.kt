package app.network

import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResult
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import server.BackendServer
import java.net.ServerSocket

/**
 * The app's API client (ApiClients.apiClient with all its interceptors) against the backend stand-in.
 * Waiting in src/test/pending: ApiClients compiles once DeviceIdManager (startup part), Logger2 and
 * app.login.impl.LoginService / LoginRequestBuilder (login part) are in the build; then move it to
 * src/test/java. Run against stand-ins of those four, its three tests passed.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    interface Api {
        @POST("auth/login/v1")
        suspend fun login(@Body request: LoginRequest): ApiResult<LoginData>

        @GET("user/wallet/v1")
        suspend fun wallet(): ApiResult<ProfileBase.ProfileWallet>
    }

    companion object {
        // ApiClients.apiClient is built once per sandbox: the stand-in listens where it points.
        val server: BackendServer = run {
            if (System.getProperty("valvora.base_url") == null) {
                System.setProperty("valvora.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
            }
            BackendServer().start(ApiClients.apiClient.baseUrl.toHttpUrl().port)
        }
    }

    private val api = ClientRegistry.getClient(ApiClients.apiClient).create(Api::class.java)
    private val prefs = UserPreferencesRepository.getInstance()

    @Test
    fun loginThenWalletThroughTheAppClient() {
        val login = runBlocking { api.login(LoginRequest(deviceId = "dev-test")) } as ApiResult.Success
        prefs.saveLoginData(login.data)
        val wallet = runBlocking { api.wallet() } as ApiResult.Success
        assertEquals(0, wallet.data.walletBalanceInfo?.coins)
        assertEquals("GET user/wallet/v1", server.requests.last())
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetriedOnce() {
        val login = runBlocking { api.login(LoginRequest(deviceId = "dev-test")) } as ApiResult.Success
        prefs.saveLoginData(login.data)
        server.backend.expireAccessTokens()
        server.requests.clear()

        val wallet = runBlocking { api.wallet() }

        assertEquals(ApiResult.Success::class, wallet::class)
        assertEquals(listOf("GET user/wallet/v1", "POST auth/login/v1", "GET user/wallet/v1"), server.requests)
        assertNotEquals(login.data.accessToken, prefs.getAccessToken())
    }

    @Test
    fun failedRefreshGivesTheUnauthorizedAnswerToTheCaller() {
        val login = runBlocking { api.login(LoginRequest(deviceId = "dev-test")) } as ApiResult.Success
        prefs.saveLoginData(login.data)
        server.backend.expireAccessTokens()
        server.failNext("auth/login/v1", 503)

        val wallet = runBlocking { api.wallet() } as ApiResult.Error

        assertEquals(401, wallet.code)
        assertTrue(wallet.exception.message!!.contains("930002"))
    }
}
