package com.white.light.valvora.unlock.impl.adincentive

/**
 * The retention popup's onAdWatched: a rewarded ad unlocks the episode (kind 0); an ad closed
 * before its reward falls back to the sticky retention entry.
 */
class AdWatchedAction(
    private val dramaId: String?,
    private val onAdUnlockSuccess: () -> Any?,
    private val onShowStickyRetentionEntry: () -> Any?,
    private val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(watched: Boolean) {
        if (watched) onAdUnlockSuccess.invoke() else onShowStickyRetentionEntry.invoke()
    }
}

/** The retention popup's onClose: the sticky retention entry takes over. */
class CloseAction(
    private val dramaId: String?,
    private val onShowStickyRetentionEntry: () -> Any?,
) : () -> Unit {
    override fun invoke() {
        onShowStickyRetentionEntry.invoke()
    }
}
