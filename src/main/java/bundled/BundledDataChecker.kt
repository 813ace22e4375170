/*
 * Checks the configuration first, then probes the asset by opening it and closing it at once; any
 * failure to open, such as a missing file, counts as absent.
 */
package bundled

import android.content.Context
import com.white.light.valvora.player.bundled.BundledDramaLoader

/**
 * Whether a drama can be opened from the bundled data: it is configured and its detail file is in
 * the installed asset pack.
 */
object BundledDataChecker {
    fun hasBundledData(context: Context, dramaId: String): Boolean {
        if (!BundledDramaLoader.isConfigured(dramaId)) return false
        return try {
            context.assets.open(BundledDramaLoader.assetPath(dramaId)).close()
            true
        } catch (e: Exception) {
            false
        }
    }
}
