/*
 * Handles an activity card click: it looks up ApiService and, when the locator returns one, calls
 * onItemClick with the holder's view context and 1.
 */
package app.collection

import app.service.ApiService
import locator.ServiceLocator

class ActivityItemClickListener(private val holder: CollectionListAdapter.ActivityViewHolder) :
    Function1<String, Unit> {

    override fun invoke(url: String) {
        val apiService = ServiceLocator.get(ApiService::class.java)
        apiService?.let {
            val context = holder.itemView.context
            apiService.onItemClick(context, 1)
        }
    }
}
