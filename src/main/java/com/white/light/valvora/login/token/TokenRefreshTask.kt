/*
 * Startup task that refreshes the login token off the UI thread once DeviceInitTask has run,
 * finishing when RefreshCallback reports success or failure to the framework's completion.
 */
package com.white.light.valvora.login.token

import android.content.Context
import app.log.Logger3 as Logger
import com.white.light.valvora.device.DeviceInitTask
import com.white.light.valvora.startup.AsyncStartupTask
import login.token.TokenManager
import startup.InitTask

class TokenRefreshTask : AsyncStartupTask() {

    override fun runOnUIThread() = false

    /**
     * Startup does not block the main thread waiting for this task to finish.
     */
    override fun waitOnMainThread() = false

    override fun dependencies(): List<Class<out InitTask>> {
        return listOf(DeviceInitTask::class.java)
    }

    override fun runAsync(context: Context, complete: (Throwable?) -> Unit) {
        Logger.log("TokenRefreshTask", "runAsync() -> TokenManager.refreshToken()")
        TokenManager.refreshToken(RefreshCallback(complete), "refresh task")
    }
}
