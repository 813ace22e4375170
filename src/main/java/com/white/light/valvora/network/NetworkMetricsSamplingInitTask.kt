/*
 * Startup task with no dependencies that, off the UI thread, sets NetworkMetricsReporter's
 * per-path sample rates so that login, device registration, order and purchase requests are all
 * sampled at rate 1.
 */
package com.white.light.valvora.network

import android.content.Context
import app.network.NetworkMetricsReporter
import startup.InitTask

class NetworkMetricsSamplingInitTask : InitTask {

    companion object {
        private const val LOGIN_PATH = "/auth/login/v1"
        private const val DEVICE_REGISTER_PATH = "/device/register/v1"
        private const val ORDER_CREATE_PATH = "/commerce/order/create/v1"
        private const val ORDER_CONFIRM_PATH = "/commerce/order/confirm/v1"
        private const val TRADE_PURCHASE_PATH = "/trade/purchase/v1/"
        private const val FULL_SAMPLE_RATE = 1f
    }

    override fun dependencies(): List<Class<out InitTask>> = emptyList()

    override fun runOnUIThread(): Boolean = false

    override fun waitOnMainThread(): Boolean = false

    /**
     * Five-second limit for this task, as the startup framework interprets timeout().
     */
    override fun timeout(): Long = 5000

    override fun run(context: Context) {
        // The map is built from the constants above and assigned in a single step.
        NetworkMetricsReporter.sampleRates = mapOf(
            LOGIN_PATH to FULL_SAMPLE_RATE,
            DEVICE_REGISTER_PATH to FULL_SAMPLE_RATE,
            ORDER_CREATE_PATH to FULL_SAMPLE_RATE,
            ORDER_CONFIRM_PATH to FULL_SAMPLE_RATE,
            TRADE_PURCHASE_PATH to FULL_SAMPLE_RATE
        )
    }
}
