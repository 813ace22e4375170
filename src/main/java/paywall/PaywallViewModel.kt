/*
 * Loads paywall products and exposes them, together with loading, empty, error and wallet state,
 * through LiveData and SharedFlow for the UI. loadPaywall first shows any cached list and then
 * requests fresh data from the network. Whenever products arrive, a reload is scheduled for just
 * after the soonest subscription offer runs out. The callback classes hold the view model through
 * a WeakReference, so results that arrive after it is gone are dropped. The companion's purchase
 * sends a product either to Play Store billing or to an order-backed H5 flow, depending on the
 * payment method.
 */
package paywall

import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.billing.GooglePlayProductPurchaseRequest as PurchaseRequest
import app.log.Logger3
import app.callback.LoginCallback
import app.login.impl.LoginService
import locator.ServiceLocator
import app.paywall.handlers.PaymentResultListener
import app.paywall.handlers.PaywallHost
import payment.external.CreateOrderAction as ExternalH5OrderCallback
import payment.external.ExternalH5PurchaseRequest
import app.payment.OrderBackedPaymentRequest
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.ProductResultHandler as PaymentCallbackAdapter
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.payment.PaymentFlowBase.Companion as PurchaseGuard
import app.payment.ReportEntrance
import com.white.light.valvora.R
import com.white.light.valvora.iap.net.PaywallDetailRequest
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.skeleton.ScopeViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kvstore.KeyValueStore as BaseKeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder
import paywall3.PaywallListener
import paywall3.PaywallAction
import paywall3.PaywallScene
import paywall3.DetailErrorCallback
import app.text.PaywallStateHolder

class PaywallViewModel : ScopeViewModel() {

    /**
     * The first value is true when the list came from the cache rather than the network, and the
     * second is the product list.
     */
    private val productsLiveData = MutableLiveData<Pair<Boolean, List<PaywallProductInfo>>>()
    val productsData: LiveData<Pair<Boolean, List<PaywallProductInfo>>> = productsLiveData

    private val offerProductsLiveData = MutableLiveData<List<PaywallProductInfo>>()
    val offerProductsData: LiveData<List<PaywallProductInfo>?> = offerProductsLiveData

    private val offerEvents = MutableSharedFlow<PaywallProductInfo.Subscription>()
    val offerEventsFlow: SharedFlow<PaywallProductInfo.Subscription> = offerEvents

    /**
     * Holds the coin count and the voucher count, each falling back to 0 when the wallet info or
     * the field is null.
     */
    private val walletBalanceLiveData = MutableLiveData<Pair<Int, Int>>()
    val walletBalanceData: LiveData<Pair<Int, Int>> = walletBalanceLiveData

    /**
     * Starts as true; UserInfoCallback posts to it from outside this class when the user info
     * request fails.
     */
    val loadingState = MutableLiveData(true)
    val loadingData: LiveData<Boolean> = loadingState

    private val fetchingState = MutableLiveData<Boolean>()
    val fetchingData: LiveData<Boolean> = fetchingState

    /**
     * Emits string resource ids for error toasts; with the default replay of 0, an event emitted
     * while nothing collects is lost.
     */
    private val errorEvents = MutableSharedFlow<Int>()
    val errorEventsFlow: SharedFlow<Int> = errorEvents

    private val emptyState = MutableLiveData<Boolean>()
    val emptyData: LiveData<Boolean> = emptyState

    /**
     * Results go to ActivityOffersCallbackImpl, which ignores errors and empty results, so
     * failures here leave the offer state unchanged.
     */
    fun queryProducts(paymentScene: String?) {
        PaywallRepository.fetchResolvedOffers(
            scope = this,
            scene = PaywallScene.Paywall,
            action = PaywallAction.Query,
            method = paymentScene,
            callback = ActivityOffersCallbackImpl(WeakReference(this))
        )
    }

    private val defaultEntrance = ReportEntrance.Paywall
    private val kvConfig = KvConfigProvider()

    private val walletLazy = lazy { ServiceLocator.get(LoginService::class.java) }
    val lazyHandler = lazy { LazyHandler() }

    fun loadWalletBalance() {
        // Errors are ignored, and null data leaves the last balance in place; postValue lets the
        // callback run on any thread.
        walletLazy.value?.fetchProfileWallet(
            clientCallback = this,
            callback = object : LoginCallback<ProfileBase.ProfileWallet> {
                override fun onError(code: Int, msg: String?) {}
                override fun onResult(data: ProfileBase.ProfileWallet?) {
                    data?.let {
                        walletBalanceLiveData.postValue(
                            Pair(
                                it.walletBalanceInfo?.coins ?: 0,
                                it.walletBalanceInfo?.vouchers ?: 0
                            )
                        )
                    }
                }
            })
    }

    /**
     * Uses setValue, so it must be called on the main thread; the countdown reload calls it from
     * viewModelScope. Cached products are sent through the same listener with fromCache set to
     * true, so the UI shows them while the network request is still running. A network success
     * goes through onPaywallDataReceived, an error goes through DetailErrorCallback, and an empty
     * result calls onEmpty on that listener.
     */
    fun loadPaywall(entrance: ReportEntrance) {
        fetchingState.value = true
        emptyState.value = false

        // Any other entrance sends an empty location string in the request.
        val appLocation = when (entrance) {
            ReportEntrance.VideoPop -> "video_pop"
            ReportEntrance.PersonalPage -> "personal_page"
            else -> ""
        }

        val repository = PaywallRepository
        val listener = PaywallProductsCallbackImpl(WeakReference(this), entrance)

        val cachedProducts = repository.getCachedPaywallProducts()
        if (!cachedProducts.isNullOrEmpty()) {
            listener.onProductsLoaded(cachedProducts, true)
        }
        Logger3.d(
            "PaywallRepository",
            msg = "getPaywallDetail cachedProductsSize=${cachedProducts?.size}"
        )

        NetworkRxUtils.observeResult(
            NetworkRxUtils.unwrapped(
                PaywallRepository.offerApiLazy.value.paywallDetail(
                    PaywallDetailRequest(repository.paywallViewCount, appLocation)
                )
            ), this,
            { detail -> PaywallRepository.onPaywallDataReceived(detail, listener) },
            DetailErrorCallback(listener),
            { listener.onEmpty() }
        )
    }

    /**
     * Holds at most one pending reload; each product delivery cancels the previous one before it
     * may schedule a new one.
     */
    private var refreshJob: Job? = null

    private class PaywallProductsCallbackImpl(
        private val paywallViewModelRef: WeakReference<PaywallViewModel>,
        private val entrance: ReportEntrance,
    ) : PaywallListener {

        /**
         * Once any delivery to this listener came from the cache, the flag stays true. For
         * example, if a cache delivery is followed by a network failure, onError2 sees true and
         * shows no toast, because products are already on screen.
         */
        private var fromCache = false

        override fun onProductsLoaded(products: List<PaywallProductInfo>, fromCache: Boolean) {
            val viewModel = paywallViewModelRef.get() ?: return
            if (!this.fromCache) {
                this.fromCache = fromCache
            }
            // A cache delivery keeps the fetching indicator on, because the network result is
            // still pending.
            if (!fromCache) {
                viewModel.fetchingState.postValue(false)
            }
            viewModel.productsLiveData.postValue(Pair(fromCache, products))

            viewModel.refreshJob?.cancel()
            viewModel.refreshJob = null
            // Takes the smallest remaining offer time among subscriptions whose offerRemainMs is
            // set. For example, offers with 5000 ms and 12000 ms left give 5000, so the reload
            // runs after 5100 ms.
            val nextExpireTime = products.asSequence()
                .filterIsInstance<PaywallProductInfo.Subscription>()
                .mapNotNull { sub -> sub.offerRemainMs?.let { sub.getOfferRemainingMs() } }
                .minOrNull()
            if (nextExpireTime != null) {
                // Reload the paywall shortly after the earliest subscription offer runs out
                viewModel.refreshJob = viewModel.viewModelScope.launch {
                    Logger3.d(
                        "PaywallViewModel",
                        msg = "start countdown Offers,productSize=${products.size}"
                    )
                    // The extra 100 ms makes the offer already expired by the time the list is
                    // checked. An offer that has already run out, such as one at -300 ms, gives a
                    // delay of 0.
                    delay((nextExpireTime + 100).coerceAtLeast(0))
                    // Before the reload, subscriptions that no longer have an offer are replaced
                    // by their refreshed countdown copies, and the cache flag is kept. Other items
                    // pass through unchanged.
                    viewModel.productsLiveData.value?.let { liveValue ->
                        viewModel.productsLiveData.value = Pair(liveValue.first, liveValue.second
                            .map { item ->
                                if (item is PaywallProductInfo.Subscription && !item.hasOffer()) {
                                    item.refreshOfferCountdown()
                                } else {
                                    item
                                }
                            })
                        Logger3.d(
                            "PaywallViewModel",
                            msg = "subsOfferExpired refresh, productSize=${liveValue.second.size}"
                        )
                    }
                    // Reloads with the same entrance; the new listener schedules the next
                    // countdown, so the refreshes chain for as long as offers remain.
                    viewModel.loadPaywall(entrance)
                }
            }
        }

        /**
         * Ends fetching and marks the paywall as empty; the product list already shown is left
         * untouched.
         */
        override fun onEmpty() {
            val viewModel = paywallViewModelRef.get() ?: return
            viewModel.fetchingState.postValue(false)
            viewModel.emptyState.postValue(true)
        }

        override fun onError2(errorCode: PaymentError) {
            val viewModel = paywallViewModelRef.get() ?: return
            viewModel.fetchingState.postValue(false)

            // A toast appears only when no cached list was shown through this listener; the error
            // codes not listed fall back to the generic payment error text.
            if (!fromCache) {
                val toastId = when (errorCode) {
                    PaymentError.PaywallBindEmail -> R.string.purchase_bind_email
                    PaymentError.PaywallOfferUnavailable -> R.string.paywall_offer_unavailable
                    else -> R.string.pay_error
                }
                viewModel.viewModelScope.launch {
                    viewModel.errorEvents.emit(toastId)
                }
            }
        }
    }

    /**
     * Handles the query results: it fills the activity coin offers, emits the first subscription
     * if it has an offer, and updates the shared current activity offer.
     */
    private class ActivityOffersCallbackImpl(private val paywallViewModelRef: WeakReference<PaywallViewModel>) :
        PaywallListener {

        override fun onError2(errorCode: PaymentError) {}

        override fun onEmpty() {}

        override fun onProductsLoaded(
            products: List<PaywallProductInfo>,
            fromCache: Boolean,
        ) {
            val viewModel = paywallViewModelRef.get() ?: return

            viewModel.offerProductsLiveData.postValue(products.filterIsInstance<PaywallProductInfo.ActivityOffersCoin>())

            // emit suspends, so it runs in a coroutine; only the first subscription is checked,
            // and nothing is emitted when it has no offer.
            viewModel.viewModelScope.launch {
                val firstSub = products.filterIsInstance<PaywallProductInfo.Subscription>()
                    .firstOrNull()
                if (firstSub != null && firstSub.hasOffer()) {
                    viewModel.offerEvents.emit(firstSub)
                }
            }

            // Keeps the offer for the activity already being shown when the new list still
            // contains that activity id. Otherwise it takes the first activity coin offer, or null
            // when there is none.
            val viewActivityOffer = PaywallStateHolder.currentActivityOffer()
            val targetActivityId = viewActivityOffer?.findPaymentScene()?.activityId
            val newActivityOffer = if (!targetActivityId.isNullOrEmpty()) {
                products.firstNotNullOfOrNull {
                    it.takeIf { it is PaywallProductInfo.ActivityOffersCoin && it.findPaymentScene()?.activityId == targetActivityId }
                }
            } else {
                products.firstNotNullOfOrNull {
                    it.takeIf { it is PaywallProductInfo.ActivityOffersCoin }
                }
            }
            // The cast holds because both branches keep only ActivityOffersCoin items; null is
            // passed on when nothing matched.
            PaywallStateHolder.updateActivityOffer(newActivityOffer as PaywallProductInfo.ActivityOffersCoin?)
        }

    }

    /**
     * Reads the current list and returns an empty list before the first delivery.
     */
    fun getCoinProducts(): List<PaywallProductInfo> {
        return productsLiveData.value?.second
            ?.filterIsInstance<PaywallProductInfo.Coin>()
            .orEmpty()
    }

    fun getSubscriptionProducts(): List<PaywallProductInfo> {
        return productsLiveData.value?.second
            ?.filterIsInstance<PaywallProductInfo.Subscription>()
            .orEmpty()
    }

    /**
     * A key-value store backed by the SIMPLE_CONFIG store from KvManager.
     */
    private class KvConfigProvider : BaseKeyValueStore() {

        override fun getKVInstance(): MMKVHolder {
            return KvManager.getStore(KvManager.KvKey.SIMPLE_CONFIG)
        }
    }

    companion object {
        /**
         * Does not depend on view model state; the result is reported through a
         * PaymentResultListener that holds the host weakly.
         */
        fun purchase(
            activity: ComponentActivity,
            product: PaywallProductInfo,
            position: Int,
            paymentMethod: PaymentMethod,
            handlerRef: PaywallHost,
            loadingCallback: OrderManager.PaymentLoadingListener,
            orderSource: OrderSource?,
            orderFrom: OrderFrom?,
            paymentScene: String?,
        ) {
            val paywallListener = PaymentResultListener(
                WeakReference(handlerRef),
                product,
                position,
                paymentMethod,
            )
            // PLAY_STORE launches the billing request directly; every other method goes through
            // the H5 order flow below.
            when (paymentMethod) {
                PaymentMethod.PLAY_STORE -> {
                    OrderManager.launchPurchase(
                        PurchaseRequest(
                            activity = activity,
                            productId = product.productId,
                            thirdProductId = product.thirdProductId,
                            scene = product.paymentScene,
                            storeOfferId = product.findOfferId(),
                            orderSource = orderSource,
                            orderFrom = orderFrom,
                            triggerDramaId = paymentScene,
                            callback = paywallListener,
                            loadingCallback = loadingCallback
                        )
                    )
                }

                else -> {
                    val basicHtmlPay = ExternalH5PurchaseRequest(
                        activity = activity,
                        productId = product.productId,
                        thirdProductId = product.thirdProductId,
                        productType = product.productType,
                        scene = product.paymentScene,
                        paymentMethod = paymentMethod,
                        storeOfferId = product.findOfferId(),
                        orderSource = orderSource,
                        orderFrom = orderFrom,
                        triggerDramaId = paymentScene,
                        callback = paywallListener,
                        loadingCallback = loadingCallback
                    )
                    val htmlPayExecutor = OrderManager.externalH5Executor.value
                    val orderRequest = OrderBackedPaymentRequest(
                        activity = activity,
                        productId = product.productId,
                        thirdProductId = product.thirdProductId,
                        productType = product.productType,
                        scene = product.paymentScene,
                        orderSource = orderSource,
                        orderFrom = orderFrom,
                        triggerDramaId = paymentScene,
                        callback = paywallListener,
                        loadingCallback = loadingCallback
                    )
                    // When the throttle rejects the request, the method returns before any loading
                    // is shown or any price lookup is made.
                    if (!PurchaseGuard.throttle("purchaseExternalH5", orderRequest, product.thirdProductId)) {
                        return
                    }
                    // The executor's payment method key is set before the order callback can use
                    // it.
                    htmlPayExecutor.paymentMethodKey = paymentMethod.key
                    Logger3.d(
                        "PaymentFlowManager",
                        msg = "purchaseExternalH5 start,productId=${product.productId},paymentMethod=${paymentMethod.reportName}"
                    )
                    // Loading is shown before the asynchronous price lookup, and the order
                    // callback receives the loading listener.
                    loadingCallback.showLoading(true, false)
                    // The first product detail supplies the original price, the offer price and
                    // the offer duration count; when the lookup returns no details, all three are
                    // passed as null.
                    val detailCallback = PaymentCallbackAdapter(
                        ExternalH5OrderCallback(basicHtmlPay, htmlPayExecutor, loadingCallback, orderRequest)
                    )
                    // Resolve the store details of the product before the H5 order is placed
                    PaywallRepository.fetchProductPrices(
                        listOf(product.thirdProductId),
                        listOf(product.findOfferId())
                    ) { productDetails -> productDetails.firstOrNull().let { detailCallback.invoke(it?.originalStorePrice, it?.offersStorePrice, it?.offerDurationCount) } }
                }
            }
        }
    }
}
