package app.paywall.handlers

/** What a retention overlay runs when it lets the player go (the player-exit callback). */
typealias PaywallConfig = () -> Unit
