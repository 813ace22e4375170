/*
 * Binds an image card and sends its click to the ApiService found in the service locator, with the
 * position given at construction.
 */
package app.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.service.ApiService
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.ActivityView
import com.white.light.valvora.service.ImageInfo
import locator.ServiceLocator

/** The activity campaign's card in a list; [position] is the entry's position for the campaign service. */
class CardViewHolder(private val position: Int, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val activityView: ActivityView = itemView.findViewById(R.id.activity_view)

    fun bind(imageInfo: ImageInfo) {
        activityView.bindData(imageInfo.imageUrl, imageInfo.titleImageUrl)
        // The click uses the constructor's position, not the holder's adapter position, and does
        // nothing when no ApiService is registered.
        activityView.onItemClick = {
            ServiceLocator.get(ApiService::class.java)?.onItemClick(itemView.context, position)
        }
    }
}
