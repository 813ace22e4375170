/*
 * Copies the sampling ratios from SettingsManager into the static rate fields of the image,
 * WebView and network reporters. It does this once when the task runs and again after each
 * settings refresh, through the registered callback. The ratios are logged before they are
 * assigned.
 */
package com.white.light.valvora.settings

import android.content.Context
import com.white.light.valvora.image.ImageMonitor
import com.white.light.valvora.webview.WebViewMetricsReporter
import app.log.Logger3
import app.settings2.SettingsManager
import startup.InitTask
import app.network.NetworkMetricsReporter

class PerfSamplingInitTask : InitTask {

    /**
     * Lists SettingsInitTask as a dependency, so the first read of the settings follows its
     * initialize and fetch.
     */
    override fun dependencies(): List<Class<out InitTask>> = listOf(SettingsInitTask::class.java)

    override fun timeout(): Long = 5000L

    override fun run(context: Context) {
        // Rates are applied right away, so the reporters get values even if no refresh ever
        // arrives.
        applyRates()
        // 注册到 SettingsManager，远程配置刷新后自动重新应用
        SettingsManager.registerSettings {
            applyRates()
        }
    }

    override fun runOnUIThread(): Boolean = false
    override fun waitOnMainThread(): Boolean = false

    private fun applyRates() {
        // The default instance is the fallback, so a missing key gives 0.1 for every rate.
        val config = SettingsManager.getSettings("perf_sample_ratio", PerfSampleRatioConfig())
        Logger3.i(
            "PerfSamplingInitTask",
            "applyRates: qos=${config.qos}, cdn_probe=${config.cdnProbe}, " +
            "network=${config.network}, image=${config.image}, " +
            "image_network=${config.imageNetwork}, " +
            "webview_page=${config.webviewPage}, webview_bridge=${config.webviewBridge}",
        )
        // Each Double is narrowed to Float, for example 0.1 becomes 0.1f, because the reporters
        // store Float rates.
        ImageMonitor.sampleRate = config.image.toFloat()
        ImageMonitor.networkSampleRate = config.imageNetwork.toFloat()
        WebViewMetricsReporter.pagePerfSampleRate = config.webviewPage.toFloat()
        WebViewMetricsReporter.bridgeSuccessSampleRate = config.webviewBridge.toFloat()
        // The network ratio is stored as the reporter's default rate.
        NetworkMetricsReporter.defaultSampleRate = config.network.toFloat()
    }
}
