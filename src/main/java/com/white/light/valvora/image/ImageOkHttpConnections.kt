/*
 * Keeps a count per key, creating the counter on first increment and dropping it when a decrement
 * reaches zero.
 */
package com.white.light.valvora.image

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Threading: uses ConcurrentHashMap + AtomicInteger to avoid cross-thread races.
 */
internal object ImageOkHttpConnections {
    private val inFlight = ConcurrentHashMap<Int, AtomicInteger>()

    fun inFlightIncrement(key: Int): Int {
        val counter = inFlight.getOrPut(key) { AtomicInteger(0) }
        return counter.incrementAndGet()
    }

    fun inFlightDecrement(key: Int): Int {
        // A key with no counter returns 0 without adding an entry, and the result is never below
        // zero.
        val counter = inFlight[key] ?: return 0
        val next = counter.decrementAndGet().coerceAtLeast(0)
        if (next == 0) {
            inFlight.remove(key)
        }
        return next
    }
}
