/*
 * Assembles LoginRequest objects from the stored tokens, the device id and credentials supplied by
 * the caller. Both builders suspend while the device id is awaited, so they must run inside a
 * coroutine.
 */
package app.login.impl

import appcontext.AppContextHolder
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.UserPreferencesRepository

object LoginRequestBuilder {
    suspend fun build(account: String?, password: String?): LoginRequest {
        // Uses dramaApplication's application context first, falls back to application, and throws
        // IllegalStateException when neither is set.
        val context =
            AppContextHolder.dramaApplication?.applicationContext
                ?: AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        val uid = account
        // A failed device-id lookup is swallowed, so the request still goes out with a null device
        // id.
        val did: String? = try {
            DeviceIdManager.getInstance(context).awaitDeviceId()
        } catch (_: Exception) {
            null
        }
        val accessToken: String? = UserPreferencesRepository.getInstance().getAccessToken()
        val refreshToken: String? = UserPreferencesRepository.getInstance().getRefreshToken()
        // Both builders send the same fixed app id.
        val apmId = "689543"
        // Blank passwords become null: "  " sends no thirdToken, while "abc" is sent as it is.
        val thirdToken = password?.takeIf { it.isNotBlank() }
        return LoginRequest(accessToken, refreshToken, uid, did, apmId, thirdToken)
    }

    /**
     * This variant has no uid or thirdToken. It carries a TikTok authorization code (adid) and its
     * PKCE code verifier (oaid) instead.
     */
    suspend fun buildTT(adid: String?, oaid: String?): LoginRequest {
        val context =
            AppContextHolder.dramaApplication?.applicationContext
                ?: AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        val did: String? = try {
            DeviceIdManager.getInstance(context).awaitDeviceId()
        } catch (_: Exception) {
            null
        }
        val accessToken: String? = UserPreferencesRepository.getInstance().getAccessToken()
        val refreshToken: String? = UserPreferencesRepository.getInstance().getRefreshToken()
        val apmId = "689543"
        // The named arguments leave uid and thirdToken out, so the constructor's defaults apply to
        // them.
        return LoginRequest(
            accessToken,
            refreshToken,
            deviceId = did,
            appId = apmId,
            code = adid,
            codeVerifier = oaid
        )
    }

}
