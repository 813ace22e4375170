/*
 * Reports whether the active network is connected; with no active network the null info makes the
 * answer false.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager

object NetworkStatus {
    /** Whether the active network is connected. */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
