/*
 * Keeps the paywall's product data: it asks the commerce API which offers apply to a scene, prices
 * the server's products through the store via RevenueCat, and caches the priced list per user in
 * the payment key-value store. The server and store paths call ensureInitialized first, because
 * RevenueCat must be set up and bound to the current user before store prices can be read.
 * findOfferPrice and formatPrice turn a store product and offer id into display prices that
 * toSubscriptionInfo places on a subscription entry. RevenueCat errors are reduced to three
 * PaymentError kinds.
 */
package com.white.light.valvora.iap.paywall

import kotlinx.coroutines.Job as LaunchedJob
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.GoogleSubscriptionOption
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.iap.net.PaywallSubscriptionProduct
import com.white.light.valvora.iap.net.ResolveOffersRequest
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.NetworkRxUtils
import app.commerce.CommerceApi
import appcontext.AppContextHolder
import app.payment.CurrencySymbols
import app.payment.OrderManager
import app.payment.PaymentError
import app.payment.Scene
import app.billing.isBillingUnavailable
import app.log.Logger3
import purchase.RevenueCatManager
import autodispose2.ScopeProvider
import kvstore.MMKVHolder as KVHolder
import kvstore.KeyValueStore
import kvstore.KvManager
import paywall3.ActivityProductsAuthErrorCallback
import paywall3.ActivityProductsSuccessCallback
import paywall3.AdManager
import paywall3.FetchStoreProductsTask
import com.white.light.valvora.iap.net.PaywallDetailResponse
import app.history.HistoryCallbackLambda
import paywall3.PaywallAction
import paywall3.PaywallListener
import paywall3.PaywallScene
import paywall3.ProductPricesErrorCallback
import paywall3.ProductPricesLoader
import paywall3.SceneTypeAdapter
import paywall3.StoreProductPrice
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The getLong, getString, saveString and remove calls below go to the store that getKVInstance
 * returns.
 */
object PaywallRepository : KeyValueStore() {
    /**
     * The API client is created on first use of value, which happens in fetchResolvedOffers.
     */
    val offerApiLazy = lazy {
        NetworkRxUtils.lazyCreate<CommerceApi>()
    }

    var resultCallbackHelper: LaunchedJob? = null

    /**
     * Reads and writes of the product cache go through this one instance, so both sides use the
     * same adapters for PaywallProductInfo and Scene.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(PaywallProductInfo::class.java, PaywallProductInfoAdapter())
        .registerTypeAdapter(Scene::class.java, SceneTypeAdapter())
        .create()

    /**
     * Reads 0 when the key has never been stored.
     */
    val paywallViewCount: Long
        get() = getLong(KEY_PAYWALL_VIEW_COUNT, 0L)

    override fun getKVInstance(): KVHolder {
        return KvManager.getKv(KvManager.KvKey.PAYMENT_INFO)
    }

    /**
     * The current user id is appended to this prefix; a null id leaves the bare prefix, a key
     * shared by all signed-out use.
     */
    private const val KEY_CACHE_PRODUCTS_PREFIX = "paywall_detail_cache"
    private const val KEY_PAYWALL_VIEW_COUNT = "paywall_view_count"

    /**
     * 确保 RevenueCat SDK 已初始化并绑定当前用户，结果通过回调返回。
     */
    fun ensureInitialized(tag: String, onSuccess: () -> Unit, onFailure: () -> Unit) {
        val callback = AdManager(tag, onSuccess, onFailure)
        val userId = UserPreferencesRepository.getInstance().getUserId()
        // The application context is tried first, then the holder's plain context; with neither,
        // this throws instead of calling back.
        val context = AppContextHolder.application?.applicationContext
            ?: AppContextHolder.context
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        // RevenueCat reports whether setup and user binding succeeded; that boolean is passed to
        // the AdManager built from the two lambdas.
        val success = RevenueCatManager.ensureInitialized(context, userId)
        // Used only in the log line, where a missing app user id shows as an empty string.
        val appUserId = RevenueCatManager.getAppUserIdOrNull() ?: ""
        Logger3.debug(
            "RevenueCatManager",
            "ensureInitialized success=$success, userId=$userId, appUserId=$appUserId"
        )
        callback(
            success
        )
    }

    /**
     * Prices the paywall [detail] the server gave through the store and hands the product list to
     * [listener]; no detail is an empty paywall.
     */
    fun onPaywallDataReceived(detail: PaywallDetailResponse?, listener: PaywallListener) {
        // A null detail goes to onEmpty without touching RevenueCat.
        if (detail == null) return listener.onEmpty()
        // FetchStoreProductsTask runs once the SDK is ready; if setup fails, the listener gets
        // BillingServiceUnavailable instead.
        ensureInitialized("getPaywallDetail", FetchStoreProductsTask(detail, listener)) {
            listener.onError2(PaymentError.BillingServiceUnavailable)
        }
    }

    fun fetchResolvedOffers(
        scope: ScopeProvider,
        scene: PaywallScene,
        action: PaywallAction,
        method: String?,
        callback: PaywallListener
    ) {
        // method is sent as the trigger id; scene and action travel as their codes.
        val request = ResolveOffersRequest(
            scene = scene.code,
            action = action.code,
            triggerDramaId = method
        )

        val singleRequest =
            NetworkRxUtils.unwrapped(offerApiLazy.value.resolveOffers(request))
        // A failed request reaches the listener as a network error, a lost sign-in as no products.
        NetworkRxUtils.observeResult(singleRequest, scope, {
            // The success value is force-unwrapped, so a null result throws here rather than
            // reaching the listener.
            ActivityProductsSuccessCallback(callback)(it!!)
        }, HistoryCallbackLambda(callback, 1), ActivityProductsAuthErrorCallback(callback))
    }


    /**
     * 从 Google Play 获取最新价格。
     *
     * @param thirdProductIds 订阅产品 ID 列表（如 year、month）
     * @param storeOfferIds 对应各商品当前生效 Offer 的 storeOfferId，null 表示使用 BasePlan
     * @param callback 返回 [ProductPriceResult] 列表
     */
    fun fetchProductPrices(
        thirdProductIds: List<String>,
        storeOfferIds: List<String?>,
        callback: (List<ProductPriceResult>) -> Unit
    ) {
        // With no products there is nothing to price, so the callback runs at once and RevenueCat
        // is not initialized.
        if (thirdProductIds.isEmpty()) {
            callback(emptyList())
            return
        }
        // Offer ids must line up with product ids by index. An empty list means every product uses
        // its base plan. Equal sizes are used as given. Any other size gets no store lookup: for
        // products [a, b] with offers [o1], the callback receives (a, o1) and (b, null), all with
        // null prices.
        val offerIds = if (storeOfferIds.isEmpty()) {
            List(thirdProductIds.size) { null }
        } else if (storeOfferIds.size == thirdProductIds.size) {
            storeOfferIds
        } else {
            Logger3.log("PaywallRepository", "fetchProductPrice storeOfferIds size mismatch")
            val results = ArrayList<ProductPriceResult>(thirdProductIds.size)
            for (i in thirdProductIds.indices) {
                results.add(
                    ProductPriceResult(
                        thirdProductId = thirdProductIds[i],
                        storeOfferId = storeOfferIds.getOrNull(i),
                        originalStorePrice = null,
                        offersStorePrice = null,
                        offerDurationCount = null
                    )
                )
            }
            callback(results)
            return
        }

        // Only aligned lists reach this point; the loader and the error callback get the same
        // lists, so a failure can still report each product.
        ensureInitialized(
            "fetchStoreProductPrice",
            ProductPricesLoader(thirdProductIds, offerIds, callback),
            ProductPricesErrorCallback(thirdProductIds, offerIds, callback)
        )
    }


    fun findOfferPrice(
        storeProduct: StoreProduct,
        offerId: String
    ): Pair<Price?, Int?> {
        // Looks only at Google Play options that are not the base plan and whose offerId matches;
        // the first match wins.
        val offerPricingPhases =
            storeProduct.subscriptionOptions?.filterIsInstance<GoogleSubscriptionOption>()
                ?.firstOrNull<GoogleSubscriptionOption> { !it.isBasePlan && it.offerId == offerId }
        // The offer is not on the store product: the failure is logged and reported, and both
        // values come back null.
        if (offerPricingPhases == null) {
            val error =
                "findOfferPrice offer=null, offerId=" + offerId + ", storeProductId=" + storeProduct.id
            Logger3.log("PaywallRepository", error)
            OrderManager.reportError(error)
            return Pair(null, null)
        }

        // Skips phases with a zero price such as free trials, so the first paid phase is the offer
        // price.
        val offerPhase =
            offerPricingPhases.pricingPhases.find { it.price.amountMicros > 0 }
        val offerPrice = offerPhase?.price
        // A monthly phase with 3 cycles gives 1 × 3 = 3. The count is in the phase's own period
        // unit, and a missing cycle count gives 0.
        val offerDurationCount =
            offerPhase?.let { it.billingPeriod.value * (it.billingCycleCount ?: 0) }
        Logger3.debug(
            "PaywallRepository",
            "findOfferPrice storeProductId=" + storeProduct.id + ", offerId=" + offerId + ", offerPrice=" + offerPhase + "，basePlanPrice=" + storeProduct.price
        )

        // An offer whose phases are all free also ends here with a report and two nulls.
        if (offerPrice != null) {
            return Pair(offerPrice, offerDurationCount)
        }

        val error =
            "findOfferPrice offer != null, offerPrice=null, offerPricingPhases=" + offerPricingPhases.pricingPhases
        Logger3.log("PaywallRepository", error)
        OrderManager.reportError(error)
        return Pair(null, null)
    }

    /**
     * 将 [Price] 格式化为展示用价格。
     */
    fun formatPrice(price: Price): StoreProductPrice {
        // Micros become major units rounded to cents: 4990000 gives 4.99, and 1234567 gives
        // 1.234567, which rounds to 1.23.
        val bigDecimalAmount = BigDecimal.valueOf(price.amountMicros).movePointLeft(6)
            .setScale(2, RoundingMode.HALF_UP)
        // The pattern has no grouping, and the decimal sign follows the device locale, so 4.99
        // shows as 4,99 under a locale that uses a comma.
        val formatAmount =
            DecimalFormat(
                "0.00",
                DecimalFormatSymbols.getInstance(Locale.getDefault())
            ).apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(bigDecimalAmount)
        // The currency code itself is passed as the fallback.
        val originalPriceSymbol = CurrencySymbols.getCurrencySymbol(
            currencyCode = price.currencyCode,
            fallbackCode = price.currencyCode,
            locale = Locale.getDefault()
        )
        // The symbol, a space, then the amount; the raw micros and code are kept alongside for
        // later use.
        val originalPriceDisplay = "$originalPriceSymbol ${formatAmount}"
        return StoreProductPrice(
            amountMicros = price.amountMicros,
            formatted = originalPriceDisplay,
            currencyCode = price.currencyCode,
            currencySymbol = originalPriceSymbol
        )
    }

    /**
     * A public entry point to the private extension, named subscriptionInfoOf on the JVM.
     */
    @JvmName("subscriptionInfoOf")
    fun toSubscriptionInfo(product: PaywallSubscriptionProduct, playProduct: StoreProduct, scene: Scene, timestamp: Long) =
        product.toSubscriptionInfo(playProduct, scene, timestamp)

    /**
     * 将 [PaywallSubscriptionProduct] 转换为 [PaywallProductInfo.Subscription]。
     */
    private fun PaywallSubscriptionProduct.toSubscriptionInfo(
        playProduct: StoreProduct,
        scene: Scene,
        timestamp: Long,
    ): PaywallProductInfo.Subscription {
        // An empty offer id counts as none for the lookup below.
        val offerId = activityInfo?.offerId?.takeIf { it.isNotEmpty() }

        // A negative remaining time is clamped to 0, which then skips the offer lookup.
        val remainMs = activityInfo?.remainMs?.let { if (it < 0) 0L else it }
        // The store is asked for an offer price only while time remains and an offer id is set;
        // with remainMs 0 the entry carries only the base-plan price.
        val offerResult = if ((remainMs ?: 0L) > 0L && offerId != null)
            PaywallRepository.findOfferPrice(playProduct, offerId) else null
        val offersStorePrice = offerResult?.first?.let(PaywallRepository::formatPrice)
        val offerDurationCount = offerResult?.second
        return PaywallProductInfo.Subscription(
            thirdProductId = thirdProductId,
            productId = productId,
            name = name,
            description = discribtion,
            currency = currency,
            storePrice = PaywallRepository.formatPrice(playProduct.price),
            offersStorePrice = offersStorePrice,
            paymentScene = scene,
            offeringStrategy = offeringStrategy,
            methods = methods,
            tags = tags,
            periodSign = periodSign,
            offerRemainStartElapsedRealtime = timestamp,
            vipDate = vipDate,
            offerRemainMs = remainMs,
            offerId = activityInfo?.offerId,
            offerDurationCount = offerDurationCount
        )
    }

    /**
     * Lets callers outside the object's scope use the extension below.
     */
    fun mapPurchaseError(error: PurchasesError) = error.mapToPaymentError()

    /**
     * 将 RevenueCat 的 [PurchasesError] 映射为业务层面的 [PaymentError]。
     */
    fun PurchasesError.mapToPaymentError(): PaymentError {
        // Checked in this order: the store-problem code first, then billing unavailability, and
        // every other error counts as a network error.
        return if (code == PurchasesErrorCode.StoreProblemError) {
            PaymentError.StoreProblemError
        } else if (isBillingUnavailable()) {
            PaymentError.BillingServiceUnavailable
        } else {
            PaymentError.NetworkError
        }
    }

    /**
     * 获取缓存的付费产品列表。
     */
    fun getCachedPaywallProducts(): List<PaywallProductInfo>? {
        // The key is per user, so switching users reads that user's own list.
        val userId = UserPreferencesRepository.getInstance().getUserId()
        val key = "$KEY_CACHE_PRODUCTS_PREFIX${userId ?: ""}"
        // A missing or empty entry gives null, and so does any exception, such as malformed JSON,
        // instead of propagating.
        return try {
            val json = getString(key, null)
            if (json.isNullOrEmpty()) {
                null
            } else {
                val type = object : TypeToken<List<PaywallProductInfo>>() {}.type
                gson.fromJson<List<PaywallProductInfo>?>(json, type)
            }
        } catch (e: Exception) {
            Logger3.log("PaymentFlowRepository", "getCachedPaywallProducts error: ${e.message}")
            null
        }
    }

    /**
     * 保存付费产品列表到 KV 缓存。
     */
    fun savePaywallProducts(products: List<PaywallProductInfo>) {
        val userId = UserPreferencesRepository.getInstance().getUserId()
        val key = "$KEY_CACHE_PRODUCTS_PREFIX${userId ?: ""}"
        // An empty list removes the entry, so a later read returns null rather than an empty list.
        if (products.isEmpty()) {
            remove(key)
            return
        }
        // A serialization or write failure is only logged.
        try {
            saveString(key, gson.toJson(products))
        } catch (e: Exception) {
            Logger3.log("PaymentFlowRepository", "savePaywallProducts error: ${e.message}")
        }
    }

    /**
     * Google Play 价格查询结果
     */
    data class ProductPriceResult(
        val thirdProductId: String,
        val storeOfferId: String?,
        val originalStorePrice: StoreProductPrice?,
        val offersStorePrice: StoreProductPrice?,
        val offerDurationCount: Int?
    )
}
