/*
 * Builds analytics events for recharge options, recharge results and recharge popups, each as an
 * insertion-ordered map. Each public report method adds its own keys and then merges shared
 * groups: paywallParams (entrance, paywall scene, region, currency), paymentParams (price and
 * product-type fields), walletParams (balances) and adBannerParams (ad state). It then hands the
 * map to sendEvent. sendEvent routes paywall-style entrances to a bridge looked up lazily from
 * ServiceLocator, and sends every other entrance to ReportUtil after adding the currently playing
 * series. A later putAll overwrites an earlier key with the same name, so merge order decides
 * which value wins.
 */
package app.recharge

import android.content.res.Resources
import app.payment.OrderFrom
import app.payment.PaymentMethod
import app.payment.Scene as PaymentScene
import app.payment.ReportEntrance
import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import app.service.AdStatus
import app.service.HistoryManager
import locator.ServiceLocator
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.login.model.UserPreferencesRepository
import kvstore.AppConfigRepository
import paywall3.PriceFormatter

object RechargeReport {

    // =================== 事件发送 ===================

    /**
     * 充值结果事件 recharge_result
     */
    fun reportRechargeResult(
        reportEntrance: ReportEntrance,
        orderFrom: OrderFrom,
        productInfo: PaywallProductInfo?,
        result: String,
        paymentMethod: PaymentMethod,
        failedReason: String? = null,
        orderErrorCode: Int? = null,
    ) {
        val map = LinkedHashMap<String, Any>()
        map["order_from"] = orderFrom.value
        // recharge_scene is vip_option for a Subscription, First_recharge for an
        // ActivityOffersCoin, and fee_option for a plain Coin or null.
        map["recharge_scene"] =
            when (productInfo) {
                is PaywallProductInfo.Subscription -> "vip_option"
                is PaywallProductInfo.ActivityOffersCoin -> "First_recharge"
                else -> "fee_option"
            }
        map["result"] = result
        // failed_reason and order_error_code appear only when given, so a success event carries
        // neither key.
        if (failedReason != null) map["failed_reason"] = failedReason
        if (orderErrorCode != null) map["order_error_code"] = orderErrorCode
        map["payment_method"] = paymentMethod.reportName
        map.putAll(paywallParams(reportEntrance, productInfo))
        // Passing the payment method here makes the ticket count follow the chosen store's bonus;
        // the option events pass null and get the product's default count instead.
        map.putAll(paymentParams(productInfo, paymentMethod))
        map.putAll(walletParams())
        sendEvent("recharge_result", reportEntrance, map)
    }

    /**
     * 选项点击事件 click_recharge_option
     */
    fun reportClickOption(
        reportEntrance: ReportEntrance,
        orderFrom: OrderFrom,
        productInfo: PaywallProductInfo?,
        position: Int,
    ) {
        val map = LinkedHashMap<String, Any>()
        map.putAll(paywallParams(reportEntrance, productInfo))
        map.putAll(paymentParams(productInfo, null))
        map["position"] = position
        map["order_from"] = orderFrom.value
        sendEvent("click_recharge_option", reportEntrance, map)
    }

    /**
     * 选项展示事件 show_recharge_option
     */
    fun reportShowOption(
        reportEntrance: ReportEntrance,
        orderFrom: OrderFrom,
        productInfo: PaywallProductInfo?,
        position: Int,
    ) {

        val map = LinkedHashMap<String, Any>()
        map["position"] = position
        map["order_from"] = orderFrom.value
        map.putAll(paywallParams(reportEntrance, productInfo))
        map.putAll(paymentParams(productInfo, null))
        sendEvent("show_recharge_option", reportEntrance, map)
    }

    fun paywallParams(
        entrance: ReportEntrance,
        info: PaywallProductInfo?,
    ): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["entrance"] = entrance.value
        // Scene-specific fields fall back to empty strings when the product is null or its scene
        // is not a Paywall, so these keys are always present.
        val scene = info?.paymentScene
        map["checksum"] = (scene as? PaymentScene.Paywall)?.checksum.orEmpty()
        map["paywall_id"] = if (scene is PaymentScene.Paywall) scene.paywallId else ""
        map["version"] = (scene as? PaymentScene.Paywall)?.version ?: ""
        // Region comes from the first system locale, not the default locale that ReportUtil uses.
        // ReportUtil merges event params after its base params, so this value replaces the base
        // current_region.
        map["current_region"] =
            Resources.getSystem().configuration.locales[0].country
        map["user_language"] = AppConfigRepository.getSystemLanguage()
        map["currency"] = info?.storePrice?.currencyCode.orEmpty()
        map["setting_currency"] = info?.currency.orEmpty()
        map["paywall_style"] = "autoplay_halfscreen_limited"
        return map
    }

    fun paymentParams(
        info: PaywallProductInfo?,
        paymentMethod: PaymentMethod?,
    ): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        // A missing price is reported as zero micros, formatted by PriceFormatter.
        val moneyMicros = info?.storePrice?.amountMicros ?: 0L
        map["money"] = PriceFormatter.formatAmountMicros(moneyMicros)
        when (info) {
            is PaywallProductInfo.Coin -> {
                // fee and coins carry the same coin count, and ticket and bonus carry the same
                // ticket count.
                map["fee"] = info.getCoins()
                map["coins"] = info.getCoins()
                val ticket = getTicketCount(info, paymentMethod)
                map["ticket"] = ticket
                map["bonus"] = ticket
                map["type"] = "kcoin"
            }

            is PaywallProductInfo.ActivityOffersCoin -> {
                map["fee"] = info.coins
                map["coins"] = info.coins
                val ticket = getTicketCount(info, paymentMethod)
                map["ticket"] = ticket
                map["bonus"] = ticket
                map["type"] = "kcoin"
                // Activity offers set is_activity to 1 and subscriptions set it to 0, while plain
                // coins leave the key out.
                map["is_activity"] = 1
                map["activity_last_time"] = info.remainMs
            }

            is PaywallProductInfo.Subscription -> {
                // Subscriptions report fee and ticket as empty strings and omit coins and bonus.
                map["fee"] = ""
                map["ticket"] = ""
                map["vip_date"] = info.getVipDate()
                map["is_auto_pay"] = 1
                map["type"] = "vip"
                map["is_activity"] = 0
                map["activity_last_time"] = ""
                // 自动续费时的下单价格
                map["next_money"] = PriceFormatter.formatAmountMicros(info.storePrice.amountMicros)
            }

            else -> Unit
        }
        // For null or any other product type, only money is present.
        return map
    }

    fun walletParams(): LinkedHashMap<String, Any> {
        // A missing wallet balance reports both balance keys as 0.
        val wallet =
            UserPreferencesRepository
                .getInstance()
                .getUserWallet()
                .walletBalanceInfo
        return linkedMapOf(
            "balance" to (wallet?.coins ?: 0),
            "reward_balance" to (wallet?.vouchers ?: 0),
        )
    }

    private fun adBannerParams(adStatus: AdStatus?): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        if (adStatus != null) {
            // With a status, ads_need is fixed at 1 and has_ad_banner is true only for a positive
            // bannerCount; without a status, only has_ad_banner=false is sent.
            map["has_ad_banner"] = adStatus.bannerCount > 0
            map["ads_need"] = 1
            map["ads_finish"] = adStatus.finishedCount
        } else {
            map["has_ad_banner"] = false
        }
        return map
    }

    // Paywall entrances report through the paywall event sink; all others go through ReportUtil with series info
    fun sendEvent(
        event: String,
        entrance: ReportEntrance,
        map: LinkedHashMap<String, Any>,
    ) {
        if (entrance == ReportEntrance.Paywall ||
            entrance == ReportEntrance.AltUnlockPanel ||
            entrance == ReportEntrance.VideoVipEntrance
        ) {
            // The bridge gets the map unchanged with an empty second argument; if ServiceLocator
            // supplied no bridge, the event is not sent anywhere.
            eventSink.value?.onEvent(event, "", map)
        } else {
            // Series fields are written into the caller's map, and only when a current history
            // item exists; series_name falls back to an empty string.
            seriesProvider.value?.currentHistoryItem()?.let { item ->
                map["series_id"] = item.dramaId
                map["series_name"] = item.title.orEmpty()
                map["video_id"] = item.chapterId
                map["order"] = item.playingCount
            }
            // With flags 4, the test flags and 2 in ReportUtil.report gives 0, so the params are
            // kept.
            ReportUtil.report(event, map, 4)
            return
        }
    }

    // =================== 弹窗事件上报 ===================

    /**
     * 弹窗点击事件 click_recharge_popup
     */
    fun reportRechargePopupClick(
        entrance: ReportEntrance,
        info: PaywallProductInfo?,
        clickedContent: String,
        adStatus: AdStatus? = null,
    ) {
        val map = LinkedHashMap<String, Any>()
        map["clicked_content"] = clickedContent
        map.putAll(paywallParams(entrance, info))
        map.putAll(walletParams())
        // Only the popup click adds vip_date; the popup show event does not.
        if (info is PaywallProductInfo.Subscription) {
            map["vip_date"] = info.getVipDate()
        }
        map.putAll(adBannerParams(adStatus))
        sendEvent("click_recharge_popup", entrance, map)
    }

    /**
     * 弹窗展示事件 show_recharge_popup
     */
    fun reportShowRechargePopup(
        entrance: ReportEntrance,
        info: PaywallProductInfo?,
        adStatus: AdStatus? = null,
    ) {
        val map = LinkedHashMap<String, Any>()
        map.putAll(paywallParams(entrance, info))
        map.putAll(walletParams())
        map.putAll(adBannerParams(adStatus))
        sendEvent("show_recharge_popup", entrance, map)
    }

    /**
     * lazy resolves the service once, on first use, and keeps the result for later calls,
     * including a null lookup.
     */
    private val eventSink: Lazy<AdSdkBridge?> = lazy { ServiceLocator.getService(AdSdkBridge::class.java) }

    private val seriesProvider: Lazy<HistoryManager?> = lazy { ServiceLocator.getService(HistoryManager::class.java) }

    private fun getTicketCount(
        info: PaywallProductInfo?,
        paymentMethod: PaymentMethod?,
    ): Int {
        // Without a payment method the product's own ticket count is used
        var ticket =
            when (info) {
                is PaywallProductInfo.Coin -> {
                    // With no method, a Coin returns getMaxVouchers and an ActivityOffersCoin
                    // returns getCoinCount right away, skipping the method scan below.
                    if (paymentMethod == null) return info.getMaxVouchers()
                    info.vouchers
                }
                is PaywallProductInfo.ActivityOffersCoin -> {
                    if (paymentMethod == null) return info.getCoinCount()
                    info.vouchers ?: 0
                }
                else -> 0
            }
        // A method whose paymentStore equals paymentMethod replaces the ticket with its
        // finalBonus, or with 0 when that is null, and if several match, the last one wins.
        // Example: vouchers 5 plus a matching method with finalBonus 8 gives 8.
        info?.methods?.forEach { method ->
            if (method.paymentStore == paymentMethod) {
                ticket = method.finalBonus ?: 0
            }
        }
        return ticket
    }
}
