/*
 * Runs the foreground start-up steps in a fixed order: it logs the request, loads the cache store,
 * ensures a device id exists, then refreshes the token with the reason app_process_on_start. Cache
 * failures are swallowed, and device failures, including a null context, are logged, so the token
 * refresh is still reached.
 */
package app.launch

import android.content.Context
import app.clipboard.CacheStore
import app.log.Logger3
import com.white.light.valvora.device.DeviceIdManager
import login.token.TokenManager

class ForegroundStartupTrigger(private val context: Context?) {

    suspend fun trigger() {
        Logger3.log("ForegroundStartupReq", 12, "foreground startup request triggered", false)
        try {
            CacheStore.load()
        } catch (ignored: Throwable) {
        }
        try {
            DeviceIdManager.factory.getInstance(context!!).ensureDeviceId()
        } catch (e: Throwable) {
            Logger3.logError("ForegroundStartupReq", "foreground device init failed: ${e.message}", e)
        }
        TokenManager.refreshToken(null, "app_process_on_start")
    }
}
