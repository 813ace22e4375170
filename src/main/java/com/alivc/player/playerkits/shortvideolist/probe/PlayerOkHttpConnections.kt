package com.alivc.player.playerkits.shortvideolist.probe

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object PlayerOkHttpConnections {

    /** Map from connection hash → in-flight request counter */
    private val inFlight = ConcurrentHashMap<Int, AtomicInteger>()

    /** Get and increment in-flight request count, return the new count */
    fun inFlightIncrement(connHash: Int): Int {
        // getOrPut on a ConcurrentHashMap can run the lambda twice under contention; only one
        // counter is stored.
        val counter = inFlight.getOrPut(connHash) { AtomicInteger(0) }
        return counter.incrementAndGet()
    }

    /** Decrement in-flight count, return the new count */
    fun inFlightDecrement(connHash: Int): Int {
        val counter = inFlight[connHash] ?: return 0
        val remaining = counter.decrementAndGet()
        // A stray decrement without a matching increment removes the entry and returns 0 rather
        // than going negative.
        if (remaining <= 0) {
            inFlight.remove(connHash)
            return 0
        }
        return remaining
    }
}
