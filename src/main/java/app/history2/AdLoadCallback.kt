/*
 * Handles a tap on the empty-state activity card by passing the holder's context and 6 to
 * ApiService.onItemClick, when that service is registered.
 */
package app.history2

import app.service.ApiService
import locator.ServiceLocator

class AdLoadCallback(val holder: HistoryListAdapter.AdViewHolder) : (String?) -> Unit {
    override fun invoke(adInfo: String?) {
        val apiService = ServiceLocator.get(ApiService::class.java)
        if (apiService != null) {
            val context = holder.itemView.context
            apiService.onItemClick(context, 6)
        }
    }
}
