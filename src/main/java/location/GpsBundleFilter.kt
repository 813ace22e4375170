/*
 * Passes bundle extras whose key contains "gps" to a LocationSource, but only in the rare
 * processes where sampling switched this on.
 */
package location

import android.content.Context
import android.os.Bundle
import kotlin.random.Random
import tracking.LocationSource

class GpsBundleFilter(context: Context) {

    val delegate = LocationSource(context)

    fun forwardGpsExtra(bundle: Bundle, key: String) {
        if (gpsEnabled && key.contains("gps")) {
            delegate.report(bundle, key)
        }
    }

    companion object {
        // Decided once per process with a probability of 0.01%
        val gpsEnabled = Random.nextDouble() <= 1.0E-4
    }
}
