/*
 * Used as a no-argument function: invoking it reports an empty product list to the listener, and
 * does nothing when listener is null.
 */
package app.widgets

import paywall3.PaywallListener

/**
 * The offers could not be priced (the store was not ready): the listener hears there are no
 * products. [source] tells the callers apart in the code (2: the resolved offers).
 */
class PaywallEmptyCallback(
    private val listener: PaywallListener?,
    private val source: Int,
) : () -> Unit {
    override fun invoke() {
        listener?.onEmpty()
    }
}
