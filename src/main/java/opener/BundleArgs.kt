/*
 * Logs a player open for a recommendation item, with a rank taken from its tracking data.
 */
package opener

import android.app.Activity
import com.white.light.valvora.player.data.RecommendFeedItem
import com.white.light.valvora.player.impl.PlayerService

/**
 * Opens a recommendation feed item in the player, as a tap on a drama does (valvora://player with
 * the item's drama and first chapter), reported as coming from the exit retention list.
 */
object BundleArgs {
    fun open(activity: Activity, item: RecommendFeedItem) {
        // The rank is the track map's position as an Int: a missing or non-numeric value gives 0,
        // and 3.0 gives 3.
        val rank = (item.track?.get("position") as? Number)?.toInt() ?: 0
        // The chapter id is null when the item has no play info.
        PlayerService().logEvent(activity, item.dramaId, item.title, "exit_retention", rank, item.playInfo?.chapterId)
    }
}
