package com.white.light.valvora.iap.paywall

import kotlinx.coroutines.Job

/**
 * Loads the paywall products ahead of the first paywall; MainActivity runs it on each login
 * change. The paywall part hands in its loader (paywall3.preloadPaywallProducts) when it starts.
 */
object PaywallPreloader {
    /** The running preload; a new one cancels it first. */
    @Volatile
    var preloadJob: Job? = null

    @Volatile
    var loader: (suspend () -> Unit)? = null

    suspend fun preloadAllLayoutProducts() {
        loader?.invoke()
    }
}
