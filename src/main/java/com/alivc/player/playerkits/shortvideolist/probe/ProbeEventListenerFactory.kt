package com.alivc.player.playerkits.shortvideolist.probe

import com.android.billingclient.api.BillingResult
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.connection.RealCall
import java.util.UUID

/**
 * Factory that creates [PlayerOkHttpTimingEventListener] for probe client invocations.
 */
class ProbeEventListenerFactory : EventListener.Factory {
    /**
     * The cast fails with ClassCastException for any Call that is not a RealCall.
     */
    override fun create(call: Call) = PlayerOkHttpTimingEventListener.create(call as RealCall)

    companion object {
        /**
         * Generate a unique request ID using UUID.
         */
        @JvmStatic
        fun generateRequestId(prefix: String): String = UUID.randomUUID().toString()

        /**
         * Build a [BillingResult] from a response code and debug message.
         */
        @JvmStatic
        fun buildBillingResult(responseCode: Int, debugMessage: String): BillingResult =
            BillingResult.newBuilder()
                .setResponseCode(responseCode)
                .setDebugMessage(debugMessage)
                .build()
    }
}
