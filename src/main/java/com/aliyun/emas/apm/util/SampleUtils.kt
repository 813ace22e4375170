/*
 * Makes random sampling decisions from a generator seeded with the clock.
 */
package com.aliyun.emas.apm.util

import kotlin.random.Random

object SampleUtils {

    private val random = Random(System.currentTimeMillis())

    fun hitSample(threadholdSample: Double): Boolean {
        val sample = random.nextDouble()
        // nextDouble lies in [0,1), so 0.25 hits about a quarter of calls, 0 never hits, and 1 or
        // more always hits.
        return sample < threadholdSample
    }
}
