/*
 * A click listener built per result card. It names the cover for the shared transition and passes
 * the drama, its title, the search_result source and the card's rank to AdSdkBridge.showAdBanner.
 */
package search.holder

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import app.paywall.ads.AdSdkBridge
import com.white.light.valvora.search.entity.net.DramaEntity
import locator.ServiceLocator

/** A tap on a result card opens the drama in the player (through the player service). */
class ResultItemClickListener(
    private val holder: ResultHolder,
    private val item: DramaEntity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = holder.itemView.context as? Activity ?: return
        // Results without a drama id are ignored.
        val dramaId = item.dramaId ?: return
        // bindingAdapterPosition is zero-based, so the first card reports rank 1; for a holder
        // that is no longer bound it is -1, which gives rank 0.
        val rank = holder.bindingAdapterPosition + 1
        // The cover is the shared element that the player opens from: it needs a name.
        ViewCompat.setTransitionName(holder.getBinding().coverImage, dramaId)
        // With no AdSdkBridge registered, the tap only sets the cover's transition name.
        ServiceLocator.get(AdSdkBridge::class.java)
            ?.showAdBanner(activity, dramaId, item.title.orEmpty(), "search_result", rank, holder.getBinding().coverImage)
    }
}
