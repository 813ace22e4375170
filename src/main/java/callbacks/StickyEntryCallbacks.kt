package callbacks

/** The unified-entry paywall's ad bar was tapped (StickyEntryPaywallContext.onAdBarClick). */
typealias AdBarClickHandler = () -> Unit

/** The unified-entry paywall was dismissed (StickyEntryPaywallContext.onPaywallDismissed). */
typealias PaywallDismissHandler = () -> Unit
