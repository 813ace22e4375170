/*
 * Checks that app start installs the network sample rates and registers the perf sampling settings
 * listener. It then checks that publishing and activating a remote config perf_sample_ratio
 * changes the image monitor's rate, while a ratio missing from the payload keeps its default.
 */
package com.white.light.valvora.settings

import app.network.NetworkMetricsReporter
import app.settings2.SettingsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.white.light.valvora.image.ImageMonitor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start sets the metrics sample rates, and a fetched perf_sample_ratio replaces them. */
@RunWith(RobolectricTestRunner::class)
class PerfSamplingTest {
    @Test
    fun startAndRemoteConfigSetTheSampleRates() {
        // Getting the application makes sure Robolectric has created it and run its start.
        RuntimeEnvironment.getApplication()
        // The sampling tasks run off the main thread during the start.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5000 ms because the start tasks run on another thread; after
        // the deadline the asserts run anyway and fail if setup is incomplete.
        while ((NetworkMetricsReporter.sampleRates.isEmpty() ||
                SettingsManager.listeners.keys.none { it.startsWith(PerfSamplingInitTask::class.java.name) }) &&
            System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(1f, NetworkMetricsReporter.getSampleRate("/auth/login/v1"))

        FirebaseRemoteConfig.publishTemplate(mapOf("perf_sample_ratio" to """{"image":0.5,"webview_page":1}"""))
        // Blocks until fetchAndActivate completes, so the image ratio of 0.5 from the payload can
        // be read straight after.
        runBlocking { SettingsManager.fetchAndActivate() }
        assertEquals(0.5f, ImageMonitor.sampleRate)
        // A ratio the payload leaves out keeps its default.
        assertEquals(0.1f, NetworkMetricsReporter.defaultSampleRate)
    }
}
