/*
 * Keeps a process-wide counter and paywall-tracking state in atomic fields, so threads can update
 * them without locks.
 */
package app.payment

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object SequenceCounter {
    val counter = AtomicLong(0)
    private val hasShownPaywall = AtomicBoolean(false)
    private val lastProcessedPaywallId = AtomicLong(0)
}
