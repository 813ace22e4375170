package com.white.light.valvora.iap.paywall

import kotlinx.coroutines.Job
import paywall3.preloadPaywallProducts

/**
 * Loads the paywall products ahead of the first paywall; MainActivity runs it on each login
 * change, through the paywall part's cold-start preload (paywall3.preloadPaywallProducts).
 */
object PaywallPreloader {
    /** The running preload; a new one cancels it first. */
    @Volatile
    var preloadJob: Job? = null

    suspend fun preloadAllLayoutProducts() {
        preloadPaywallProducts()
    }
}
