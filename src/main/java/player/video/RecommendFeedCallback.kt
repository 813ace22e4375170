/*
 * Receives recommended feed items, or an error signal with no details.
 */
package player.video

import com.white.light.valvora.player.data.RecommendFeedItem

interface RecommendFeedCallback {
    fun onResult(data: List<RecommendFeedItem>)
    fun onError()
}
