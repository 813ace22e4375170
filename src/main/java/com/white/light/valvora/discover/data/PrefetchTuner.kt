/*
 * Picks prefetch sizes from link bandwidth and device capability. compute rates the network high
 * at 20000 kbps downstream or more. It rates the device high at six or more cores with a memory
 * class of at least 256. It then uses 12 when both are high, 4 when neither is and 8 otherwise,
 * for both values.
 */
package com.white.light.valvora.discover.data

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager

object PrefetchTuner {
    private fun bandwidthKbps(context: Context): Pair<Int, Int> {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val caps = cm.getNetworkCapabilities(network)
        // Without an active network or its capabilities, 1000 kbps down is assumed, which counts
        // as a low network.
        val down = caps?.linkDownstreamBandwidthKbps ?: 1000
        val up = caps?.linkUpstreamBandwidthKbps ?: 500
        return down to up
    }

    private fun deviceTier(context: Context): Pair<Int, Int> {
        val cores = Runtime.getRuntime().availableProcessors()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memClass = am.memoryClass
        return cores to memClass
    }

    fun compute(context: Context): PrefetchConfig {
        val (down, _) = bandwidthKbps(context)
        val (cores, memClass) = deviceTier(context)

        val networkHigh = down >= 20000 // 20 Mbps
        val deviceHigh = cores >= 6 && memClass >= 256

        val paging = when {
            networkHigh && deviceHigh -> 12
            !networkHigh && !deviceHigh -> 4
            else -> 8
        }

        val image = when {
            networkHigh && deviceHigh -> 12
            !networkHigh && !deviceHigh -> 4
            else -> 8
        }

        return PrefetchConfig(pagingPrefetchDistance = paging, imagePreloadCount = image)
    }
}
