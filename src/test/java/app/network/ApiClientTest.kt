/*
 * Calls ApiClients.apiClient, obtained through ClientRegistry with all its interceptors, against
 * the shared TestBackend server using the small Retrofit interface below. Each test logs in first
 * and saves the LoginData in UserPreferencesRepository, which the wallet call then relies on. Two
 * tests make the backend expire access tokens. In one, the refresh login succeeds and the wallet
 * request is sent again. In the other, the refresh login answers 503 and the caller gets the
 * error.
 */
package app.network

import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResult
import kotlinx.coroutines.runBlocking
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

/** The app's API client (ApiClients.apiClient with all its interceptors) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Only the two endpoints these tests call; the tests cast the results to ApiResult.Success or
     * ApiResult.Error instead of catching exceptions.
     */
    interface Api {
        @POST("auth/login/v1")
        suspend fun login(@Body request: LoginRequest): ApiResult<LoginData>

        @GET("user/wallet/v1")
        suspend fun wallet(): ApiResult<ProfileBase.ProfileWallet>
    }

    // ApiClients.apiClient is built once per sandbox: the stand-in listens where it points.
    private val server: BackendServer = TestBackend.server

    /**
     * Built from the same ApiClients.apiClient config the app uses, so the interceptors under test
     * are the app's own.
     */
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
        // Cleared after login so the request order asserted below starts with the wallet call that
        // meets the expired token.
        server.requests.clear()

        val wallet = runBlocking { api.wallet() }

        assertEquals(ApiResult.Success::class, wallet::class)
        // The login service may fetch the wallet again after the refresh, on its own; the report
        // queue's uploads (log/upload) of earlier tests may come in between.
        assertEquals(listOf("GET user/wallet/v1", "POST auth/login/v1", "GET user/wallet/v1"),
            server.requests.filter { it != "POST log/upload" }.take(3))
        // The refresh stored a new access token, so the saved token no longer matches the first
        // login's.
        assertNotEquals(login.data.accessToken, prefs.getAccessToken())
    }

    @Test
    fun failedRefreshGivesTheUnauthorizedAnswerToTheCaller() {
        val login = runBlocking { api.login(LoginRequest(deviceId = "dev-test")) } as ApiResult.Success
        prefs.saveLoginData(login.data)
        server.backend.expireAccessTokens()
        // With the refresh login answering 503, the wallet call is expected to end with the 401
        // answer, whose message carries the backend's error code.
        server.failNext("auth/login/v1", 503)

        val wallet = runBlocking { api.wallet() } as ApiResult.Error

        assertEquals(401, wallet.code)
        assertTrue(wallet.exception.message!!.contains("930002"))
    }
}
