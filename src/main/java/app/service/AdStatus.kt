package app.service

/**
 * The rewarded-ad quota a paywall shows in its "watch ad to unlock" bar: how many ads the user may
 * watch today ([bannerCount]) and how many of them were watched ([finishedCount]).
 */
data class AdStatus(
    val bannerCount: Int,
    val finishedCount: Int,
)
