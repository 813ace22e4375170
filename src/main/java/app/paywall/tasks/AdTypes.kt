package app.paywall.tasks

/** The sticky retention entry's ad unlocked the episode. */
typealias AdUnlockAction = () -> Unit

/** Reports the sticky retention entry's exposure. */
typealias UnlockExtra = () -> Unit
