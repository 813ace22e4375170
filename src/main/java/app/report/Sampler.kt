/*
 * Decides whether to sample by rate, deterministically for a non-blank key and randomly otherwise.
 */
package app.report

import services.AppServices
import locator.ServiceLocator
import java.util.concurrent.ThreadLocalRandom

internal object Sampler {
    fun shouldSample(rate: Float, key: String?): Boolean {
        val services = ServiceLocator.get<AppServices>()

        val r = rate.coerceAtMost(1f)
        if (r >= 1f) return true
        if (r <= 0f) return false
        val k = key
        return if (k.isNullOrBlank()) {
            ThreadLocalRandom.current().nextFloat() < r
        } else {
            // 有 key 时按哈希分桶，同一个 key 的采样结果保持一致
            val h = k.hashCode().toLong() and 0x7fffffffL
            val bucket = (h % 10_000L)
            bucket < (r * 10_000L).toLong()
        }
    }
}
