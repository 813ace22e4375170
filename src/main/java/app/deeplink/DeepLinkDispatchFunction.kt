/*
 * A single callback whose type code picks the action. Code 0 casts the target to a
 * DeepLinkActivity and dispatches the string value as a URI through DeepLinkManager. Any other
 * code treats the target as a PlayerRecommendDialog, reports a click for its source, then opens
 * the feed item from the dialog's activity.
 */
package app.deeplink

import android.net.Uri
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.player.data.RecommendFeedItem
import com.white.light.valvora.player.recommend.PlayerRecommendDialog
import opener.BundleArgs as RecommendItemOpener

internal class DeepLinkDispatchFunction(
    private val target: Any,
    private val type:   Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val activity = target as DeepLinkActivity
                val uri = value as String
                DeepLinkManager.dispatchUri(Uri.parse(uri), activity)
            }

            else -> {
                val dialog = target as PlayerRecommendDialog
                val item = value as RecommendFeedItem
                PlayerRecommendDialog.reportClick(dialog.source, "video_player")
                RecommendItemOpener.open(dialog.requireActivity(), item)
            }
        }
    }
}
