package app.paywall.handlers

import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** Called with the tapped product and its list position. */
typealias ProductSelectListener = (PaywallProductInfo, Int) -> Unit
