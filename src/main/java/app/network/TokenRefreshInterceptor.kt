/*
 * Retries a request once with a fresh access token when the server answers 401. Login calls and
 * already-retried requests pass straight through. Otherwise refreshToken, under TokenManager's
 * shared lock, either reuses a token another thread has already stored or synchronously posts the
 * stored credentials to the login endpoint, saves the returned login data and hands back the new
 * token. The retry carries a marker header, so a second 401 reaches the caller instead of starting
 * another refresh.
 */
package app.network

import app.log.Logger2
import app.log.Logger3
import app.login.impl.LoginService
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResponse
import headers.HeaderMaps
import kotlinx.coroutines.runBlocking
import locator.ServiceLocator
import login.token.LoginResponseHolder
import login.token.TokenManager
import login.token.refreshTokenCoroutine
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import kotlin.coroutines.EmptyCoroutineContext

class TokenRefreshInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        // The login path is also where refreshToken posts, so a 401 from it is passed back as is
        // instead of starting a refresh.
        if (url.encodedPath == "/auth/login/v1") {
            return chain.proceed(request)
        }
        // The marker is set on the retried request below; seeing it means a refresh already
        // happened, so the response is returned whatever its code.
        if (request.header("X-Token-Refreshed-Retry") == "1") {
            return chain.proceed(request)
        }
        val response = chain.proceed(request)
        if (response.code != 401) {
            return response
        }
        val builder = url.newBuilder()
        builder.encodedPath("/")
        val baseUrlRoot = builder.build().toString()
        // The token actually sent with the failed request, without "Bearer ", lets refreshToken
        // tell whether a newer one was stored meanwhile.
        val oldAccessToken =
            response.request.header("access_token")?.removePrefix("Bearer ")?.trim()
        val newToken = refreshToken(oldAccessToken, baseUrlRoot)
        if (!newToken.isNullOrEmpty()) {
            // Built from the original request, so its other headers are kept; only the token and
            // the retry marker are set.
            val builder2 = request.newBuilder()
            builder2.header("access_token", "Bearer " + newToken)
            builder2.header("X-Token-Refreshed-Retry", "1")
            // The 401 body is released before the retry, whose response the caller receives instead.
            response.close()
            return chain.proceed(builder2.build())
        }
        val logLevel = Logger2.LOG_LEVEL
        Logger2.reportException(
            "BusinessCodeRetry 930002 refreshToken fail,url=" + url,
            "RefreshToken",
            true
        )
        // When refresh fails the 401 response is returned unread, so callers see its status and body.
        return response
    }

    /**
     * Returns a usable access token or null. Holding TokenManager.lock for the whole method
     * serializes refreshes across threads, so a thread that waited can pick up the token the first
     * one stored instead of refreshing again; every early return still unlocks through finally.
     */
    private fun refreshToken(oldAccessToken: String?, baseUrlRoot: String): String? {
        val lock = TokenManager.lock
        lock.lock()
        try {
            val startMs = System.currentTimeMillis()
            Logger3.d(
                "login-event-flow",
                12,
                "refreshTokenBlocking start: baseUrlRoot=" + baseUrlRoot,
                false
            )
            // The token currently persisted, compared below with the one the failed request
            // carried.
            val currentToken = UserPreferencesRepository.Companion.getInstance().getAccessToken()
            // Another request may already have stored a fresh token while this one waited for the lock.
            val shouldSkipRefresh = if (oldAccessToken.isNullOrBlank() && !currentToken.isNullOrBlank()) {
                Logger3.d("login-event-flow", 12, "old token null and new token not null", false)
                true
            } else if (!oldAccessToken.isNullOrBlank() && !currentToken.isNullOrBlank() && currentToken != oldAccessToken) {
                Logger3.d("login-event-flow", 12, "get new token different with old token", false)
                true
            } else {
                // Equal tokens, or no stored token, mean nothing newer exists and a real refresh
                // is needed.
                false
            }
            if (shouldSkipRefresh) {
                return currentToken
            }
            // Blocks the calling OkHttp thread until refreshTokenCoroutine yields the body whose
            // fields feed the URL, payload and log below.
            val body = runBlocking(EmptyCoroutineContext) { refreshTokenCoroutine() }
            // Any failure while building the URL, such as an unparseable root, makes the whole
            // refresh return null.
            val requestUrl = runCatching {
                val endpoint = "auth/login/v1"
                val normalizedRoot = baseUrlRoot.trimEnd('/')
                val urlBuilder = normalizedRoot.toHttpUrl().newBuilder()
                urlBuilder.addPathSegments(endpoint)
                // Takes the common params with the device-id flag off, as for device registration,
                // then puts the body's own non-blank deviceId under device_id.
                val baseParams = NetworkCommonParams.buildCommonQueryParams(false).toMutableMap()
                body.deviceId?.takeIf { it.isNotBlank() }?.let {
                    baseParams.put("device_id", it)
                }
                for ((key, value) in baseParams) {
                    if (value == null || value.isBlank()) continue
                    urlBuilder.addQueryParameter(key, value)
                }
                urlBuilder.build()
            }.getOrNull() ?: return null
            val jsonStr = TokenManager.gson.toJson(body)
            val requestBody = jsonStr.toRequestBody(
                "application/json; charset=utf-8".toMediaType()
            )
            val builder2 = Request.Builder()
            builder2.url(requestUrl)
            builder2.post(requestBody)
            for ((headerName, headerValue) in HeaderMaps.defaultHeaders.entries) {
                builder2.header(headerName, headerValue)
            }
            // Network errors become a null result; the call runs synchronously on
            // TokenManager.service while the lock is held.
            val response = runCatching {
                TokenManager.service.value.newCall(builder2.build()).execute()
            }.getOrNull() ?: return null
            response.use {
                if (!response.isSuccessful) {
                    return null
                }
                val responseBody = response.body?.string().orEmpty()
                if (responseBody.isBlank()) return null
                // LoginResponseHolder supplies the generic Type so Gson can build
                // ApiResponse<LoginData> despite type erasure.
                val type = LoginResponseHolder().type
                val loginData = runCatching {
                    TokenManager.gson.fromJson<ApiResponse<LoginData>>(responseBody, type)
                }.getOrNull()
                // Only code 0 counts as success; a malformed body, another code, or missing data
                // or accessToken all give null.
                if (loginData == null || loginData.code != 0) return null
                val data = loginData.data ?: return null
                val newAccessToken = data.accessToken ?: return null
                // Prefers LoginService to persist the data; if it isn't registered or its save
                // throws, the data is written straight to UserPreferencesRepository so later
                // callers still find the new token.
                val loginService = ServiceLocator.get(LoginService::class.java)
                if (loginService == null) {
                    Logger3.e(
                        "login-event-flow",
                        "refreshTokenBlocking: ILoginService not available yet"
                    )
                    UserPreferencesRepository.Companion.getInstance().saveLoginData(data)
                } else {
                    val saveResult = try {
                        loginService.saveLoginData(data, null, null)
                        null
                    } catch (e: Throwable) {
                        e
                    }
                    if (saveResult != null) {
                        Logger3.logError(
                            "login-event-flow",
                            "refreshTokenBlocking saveLoginData failed: " + saveResult.message,
                            saveResult
                        )
                        UserPreferencesRepository.Companion.getInstance().saveLoginData(data)
                    }
                }
                val costMs = System.currentTimeMillis() - startMs
                Logger3.d(
                    "login-event-flow",
                    12,
                    "refreshTokenBlocking success: costMs=$costMs http=${response.code} userId=${data.userId.orEmpty()} oldAccessToken=${TokenManager.maskToken(
                        body.accessToken.orEmpty()
                    )} oldRefreshToken=${TokenManager.maskToken(
                        body.refreshToken.orEmpty()
                    )} newAccessToken=${TokenManager.maskToken(newAccessToken)}",
                    false
                )
                return newAccessToken
            }
        } finally {
            lock.unlock()
        }
    }
}
