/*
 * Carries the state of one unlock flow. cost and coverUrl are looked up from the page's drama data
 * on each read, not stored.
 */
package host

import android.view.View
import app.service.AdStatus
import com.alivc.player.playerkits.shortvideolist.utils.getEndRecommendDramaInfoList
import com.alivc.player.playerkits.shortvideolist.utils.getMainDramaBasicInfo
import tracking.EventBuilder

/**
 * What one unlock flow is about: the episode, where the unlock was asked from, and what the flow
 * learns on the way (the ad quota for the paywall).
 */
class HostScope(
    val source: Int,
    val dramaId: String,
    val chapterId: String,
    val entryName: String?,
    val eventBuilder: EventBuilder?,
) {
    /** The player page that asks for the unlock; it holds the drama (its own or an end recommendation). */
    var page: View? = null

    /** The episode's coin price, from the drama that the unlock is for on [page]; 0 when the page does not hold it. */
    val cost: Int
        get() = chapter()?.price ?: 0

    /**
     * Same lookup as cost; null when the page, drama or chapter is not found.
     */
    val coverUrl: String?
        get() = chapter()?.coverUrl

    var adStatus: AdStatus? = null

    var extras: Map<String, Any>? = null

    /**
     * Searches the page's main drama first and falls back to its end recommendations, both matched
     * by dramaId, then finds the chapter by chapterId. With main drama 7 and dramaId 9, the
     * recommendation with id 9 is used.
     */
    private fun chapter() = page?.run { getMainDramaBasicInfo()?.takeIf { it.dramaId == dramaId } ?: getEndRecommendDramaInfoList().find { it.dramaId == dramaId } }
        ?.chapters?.find { it.chapterId == chapterId }
}
