/*
 * Listener pair that implementers use to react to the paywall appearing and leaving.
 */
package overlay

/** Told when the in-player paywall slides in or out. */
interface PaywallVisibilityListener {
    fun onPaywallShown()
    fun onPaywallHidden()
}
