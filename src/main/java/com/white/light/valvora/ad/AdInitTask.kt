/*
 * Initializes the ad SDK as an asynchronous startup step off the UI thread, with a 15000 timeout,
 * and always reports completion without an error.
 */
package com.white.light.valvora.ad

import android.content.Context
import com.white.light.valvora.startup.AsyncStartupTask
import ad.rewarded.AdManager
import app.launch.AdSdkGate

class AdInitTask : AsyncStartupTask() {

    override fun runAsync(context: Context, complete: (Throwable?) -> Unit) {
        if (AdSdkGate.isSdkDisabled()) {
            // When the SDK is disabled, completion is reported at once and initialization is
            // skipped.
            return complete(null)
        }
        AdManager.initialize(context) { complete(null) }
    }

    override fun runOnUIThread() = false

    override fun timeout() = 15000L
}
