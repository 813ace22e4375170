/*
 * Initializes SettingsManager on the calling thread, then fetches and activates the remote
 * settings on an IO coroutine. It reports the result through complete: null on success, or the
 * caught Throwable on failure.
 */
package com.white.light.valvora.settings

import android.content.Context
import com.white.light.valvora.startup.AsyncStartupTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.settings2.SettingsManager

class SettingsInitTask : AsyncStartupTask() {
    override fun timeout(): Long = 5000L

    override fun runOnUIThread(): Boolean = false

    override fun runAsync(context: Context, complete: (throwable: Throwable?) -> Unit) {
        SettingsManager.initialize(context)
        // A new scope is created on each call and kept by nothing, so the fetch is not cancelled
        // with any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching catches every Throwable from the fetch, so complete runs in both
            // outcomes.
            runCatching {
                SettingsManager.fetchAndActivate()
            }.onFailure {
                complete(it)
            }.onSuccess {
                complete(null)
            }
        }
    }
}
