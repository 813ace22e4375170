/*
 * Function objects that a PayWallTask hands to its paywall view. Close, back and dismiss end the
 * flow with code 0 and a rewarded ad ends it with 1. The removal handlers drop the view and clear
 * payView, and the skip handler only logs.
 */
package paywall2

/** The paywall's close button: the paywall goes and the unlock flow ends with the episode locked. */
internal class PayWallCancelHandler(private val task: PayWallTask) : () -> Unit {
    override fun invoke() = task.finishWithCode(0)
}

/**
 * The paywall's dismiss callback, which PaywallView also calls when its show animation ends
 * (ShowAnimationListener): only a paywall that is no longer shown ends the flow, as its close button.
 */
internal class PayWallDismissHandler(private val task: PayWallTask) : () -> Unit {
    override fun invoke() {
        // A null payView also ends the flow, while a paywall still visible when its show animation
        // ends keeps the flow running.
        if (task.payView?.isShown != true) task.finishWithCode(0)
    }
}

/** Back on the paywall: as its close button. */
internal class BundleArgs(private val task: PayWallTask) : () -> Unit {
    override fun invoke() = task.finishWithCode(0)
}

/** The paywall left the window on its own: it is forgotten. */
internal class PayWallRemovedHandler(private val task: PayWallTask) : () -> Unit {
    override fun invoke() {
        // With payView cleared, a later dismiss call finds no view and ends the flow with 0.
        task.removePayWallView()
        task.payView = null
    }
}

/** The player page that holds the paywall left the window: the paywall is forgotten. */
internal class PayWallTimeoutHandler(private val task: PayWallTask) : () -> Unit {
    override fun invoke() {
        task.removePayWallView()
        task.payView = null
    }
}

/**
 * The exit overlay showed its first-recharge popup over the paywall, which it hid: the paywall stays
 * on the page, for the overlay to show again or to hold its sticky panel once the popup closes.
 */
internal class PayWallSkipHandler(private val task: PayWallTask) : () -> Unit {
    /**
     * Only logs: the task keeps its paywall, and the flow stays open.
     */
    override fun invoke() = PayWallTask.logInfo("Action:onSkip:first recharge popup shown, paywall kept : onlyId = ${task.getOnlyId()}")
}

/** A rewarded ad on the paywall unlocked the episode. */
internal class AdManager(private val task: PayWallTask) : () -> Unit {
    /**
     * Code 1 is the unlocked outcome, as against 0 for the close paths.
     */
    override fun invoke() = task.finishWithCode(1)
}
