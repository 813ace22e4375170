/*
 * Checks that a Bundle holds a key, throwing IllegalArgumentException otherwise.
 */
package search.repository

import android.os.Bundle

object BundleArgs {
    fun requireKey(bundle: Bundle, key: String) {
        require(bundle.containsKey(key)) { "Bundle must contain $key" }
    }
}
