package host

import app.player.analytics.PlayerAnalytics
import app.service.AdStatus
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
    /** The episode's coin price, from the drama the player shows; 0 when it is not that drama's. */
    val cost: Int
        get() = chapter()?.price ?: 0

    val coverUrl: String?
        get() = chapter()?.coverUrl

    var adStatus: AdStatus? = null

    var extras: Map<String, Any>? = null

    private fun chapter() = PlayerAnalytics.currentDrama?.chapters?.find { it.chapterId == chapterId }
}
