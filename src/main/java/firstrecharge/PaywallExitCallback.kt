package firstrecharge

/** Lets the player leave once no retention overlay is shown. */
typealias PaywallExitCallback = () -> Unit
