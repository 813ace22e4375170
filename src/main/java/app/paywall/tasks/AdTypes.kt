package app.paywall.tasks

/** The sticky retention entry's ad unlocked the episode. */
typealias AdUnlockAction = () -> Unit

/** Takes the sticky retention entry's context for the unified-entry paywall. */
typealias UnlockExtra = (app.paywall.ads.StickyEntryPaywallContext) -> Unit
