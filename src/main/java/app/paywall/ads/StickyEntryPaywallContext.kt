package app.paywall.ads

import callbacks.AdBarClickHandler
import callbacks.PaywallDismissHandler

/**
 * 统一入口付费墙的广告上下文
 */
data class StickyEntryPaywallContext(
    val adBarUsedQuota: Int,
    val adBarTotalQuota: Int,
    val onAdBarClick: AdBarClickHandler,
    val onPaywallDismissed: PaywallDismissHandler
)
