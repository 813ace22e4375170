/*
 * Names the function types that paywall code passes around for success, failure, closing and
 * navigation events. They are plain Kotlin function types, so any lambda of the matching shape
 * fits.
 */
package paywallhandlers

import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** The callbacks the paywall service hands to its views. */
typealias PaymentSuccessHandler = (PaywallProductInfo, Boolean) -> Unit
/**
 * Has the same shape as PaymentSuccessHandler, so values of the two aliases are interchangeable.
 */
typealias PaymentSuccessHandler2 = (PaywallProductInfo, Boolean) -> Unit
typealias VipUnlockSuccessHandler = () -> Unit
typealias AdUnlockSuccessHandler = () -> Unit
typealias PaymentFailureHandler = () -> Unit
typealias PaywallBackHandler = () -> Unit
typealias PaywallCloseHandler = () -> Unit
typealias PaywallDismissHandler = () -> Unit
typealias PaywallRemovedHandler = () -> Unit
typealias PaywallSkipHandler = () -> Unit
typealias PurchaseCallback = () -> Unit
typealias PurchaseOrders = () -> Unit
