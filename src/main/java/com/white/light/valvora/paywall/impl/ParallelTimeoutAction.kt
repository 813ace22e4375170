/*
 * After a fixed 5,000 ms delay, settles the exit overlay session held in the shared reference as
 * timed out, unless the reference is empty or an outcome was already recorded. Setting
 * `outcomeReceived` before cancelling the job and calling `onOutcomeSettled` means later outcomes
 * see the session as settled.
 */
package com.white.light.valvora.paywall.impl

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class ParallelTimeoutAction(private val ref: Ref.ObjectRef<PlayerExitOverlayServiceImpl.ExitOverlaySession>) {
    suspend fun runAfterTimeout() {
        delay(5_000L)
        val session = ref.element ?: return
        if (session.outcomeReceived) {
            return
        }
        session.outcomeReceived = true
        session.outcome = PlayerExitOverlayServiceImpl.SessionOutcome.TimeoutOutcome
        session.parallelTimeoutJob.cancel()
        session.onOutcomeSettled()
    }
}
