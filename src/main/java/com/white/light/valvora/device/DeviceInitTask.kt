/*
 * Startup task that, on a background thread after GaidInitTask, blocks until the manager's
 * ensureDeviceId returns, then reports success or the exception to the startup framework.
 */
package com.white.light.valvora.device

import android.content.Context
import app.log.Logger3
import com.white.light.valvora.attribution.GaidInitTask
import com.white.light.valvora.startup.AsyncStartupTask
import startup.InitTask
import kotlinx.coroutines.runBlocking

class DeviceInitTask : AsyncStartupTask() {

    override fun runOnUIThread(): Boolean {
        return false
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun dependencies(): List<Class<out InitTask>> {
        return listOf(
            GaidInitTask::class.java,
        )
    }

    override fun runAsync(context: Context, complete: (Throwable?) -> Unit) {
        Logger3.i("DeviceInitTask", "run")
        try {
            // Holds this worker thread up to the 5000 ms timeout; a timeout arrives as an
            // exception passed to complete.
            runBlocking {
                val manager = DeviceIdManager.getInstance(context)
                manager.ensureDeviceId()
            }
            complete(null)
        } catch (e: Exception) {
            complete(e)
        }
    }
}
