/*
 * Waits 250 ms, then invokes the session's `onDismissed` callback, if one is set.
 */
package com.white.light.valvora.paywall.impl

import kotlinx.coroutines.delay

internal class PostDelayRetentionCallback(private val session: PlayerExitOverlayServiceImpl.ExitOverlaySession) {
    suspend fun runAfterDelay() {
        delay(250L)
        session.onDismissed?.invoke()
    }
}
