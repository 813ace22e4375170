/*
 * Pulls the paywall product out of a fragment's argument Bundle.
 */
package handlers

import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** Reads the "product" argument with the typed getSerializable of API 33. */
object ProductArgsCompat {
    /**
     * Callable only on API 33 and later, where the class-typed getSerializable exists; a missing
     * key gives null.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun getProduct(args: Bundle): PaywallProductInfo? = args.getSerializable("product", PaywallProductInfo::class.java)
}
