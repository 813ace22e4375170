/*
 * Shows a full-screen, cancelable dialog that offers a discounted subscription with a countdown,
 * starts a Play Store purchase from its subscribe button and, as a PaywallHost, reacts to the
 * purchase outcome. createFromProduct builds it only for products that report an offer. onCreate
 * wires the buttons, starts the countdown and fills in the prices. The close button, back press,
 * countdown end and a successful payment all close it through dismissDialog, which acts only once.
 * LoadingCallback holds the dialog weakly and shows or hides a loading dialog during the purchase,
 * while trackEvent sends analytics to one of two sinks chosen by reportEntrance.
 */
package app.paywall.handlers

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import app.countdown.CountdownView
import app.log.Logger2 as LogReporter
import app.log.Logger3 as Logger
import app.paywall.ads.AdSdkBridge
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.payment.ReportEntrance
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import databinding.DiscountDialogBinding
import dialogs.DialogUtils
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import app.service.HistoryManager
import locator.ServiceLocator
import java.lang.ref.WeakReference
import java.util.Locale
import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder
import dialog.LoadingDialog
import logging.ErrorLogger
import paywall.PaywallViewModel
import paywall3.PriceFormatter
import app.report.ReportUtil

class SubscriptionDiscountDialog(
    val activity: ComponentActivity,
    val subscription: PaywallProductInfo.Subscription,
    override val dramaId: String?,
    override val reportEntrance: ReportEntrance,
    private val showSuccessToast: Boolean,
    private val refreshProductsOnSuccess: Boolean,
    private val onSuccess: ((PaywallProductInfo, Boolean) -> Unit)?
) : Dialog(activity, R.style.FullScreenDialog), PaywallHost {

    /**
     * Set by the first dismissDialog call and never cleared, so later close requests from any
     * source do nothing.
     */
    @JvmField internal var isDismissed = false
    var moduleName: String? = null
    /**
     * Becomes true when the subscribe button is tapped and false again in each of the success,
     * failure and cancel callbacks.
     */
    var paymentPending = false
    /**
     * When true, a failed or cancelled payment also closes the dialog; a successful one closes it
     * regardless.
     */
    private var dismissWhenDone = false

    /**
     * Scoped to the activity's ViewModelStore, so the activity shares the same PaywallViewModel
     * instance; it is created on first access.
     */
    @JvmField internal val paywallViewModelLazy = ViewModelLazy(
        PaywallViewModel::class,
        { activity.viewModelStore },
        { activity.defaultViewModelProviderFactory }
    )
    /**
     * runOnUiThread always posts through this handler, so the action runs on a later loop pass
     * even when called from the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Both services are looked up on first use by trackEvent and may be null, in which case their
     * event or fields are skipped.
     */
    private val analyticsLazy = lazy<AdSdkBridge?> { ServiceLocator.get(AdSdkBridge::class.java) }
    private val historyLazy = lazy<HistoryManager?> { ServiceLocator.get(HistoryManager::class.java) }

    @JvmField internal var countdownTimer: CountdownView? = null
    private var loadingDialog: LoadingDialog? = null
    private lateinit var binding: DiscountDialogBinding

    override fun getOrderFrom(product: PaywallProductInfo): OrderFrom = OrderFrom.VipRecharge
    override fun shouldShowSuccessToast(): Boolean = showSuccessToast
    override fun shouldRefreshProductsOnSuccess(): Boolean = refreshProductsOnSuccess
    override val paywallContext: Context get() = context
    override val paywallViewModel: PaywallViewModel get() = paywallViewModelLazy.value
    override val isAutoUnlock: Boolean get() = true // Discount popups always auto-unlock

    override fun getPaymentFailurePrompt(
        product: PaywallProductInfo,
        paymentMethod: PaymentMethod,
        error: PaymentError
    ): Int = 0

    override fun runOnUiThread(action: () -> Unit) {
        mainHandler.post { action() }
    }

    override fun show() {
        // A failure in super.show is logged, not thrown, and the event is published only after
        // show returned normally.
        if (!DialogUtils.isShowable(this)) {
            return
        }
        runCatching {
            super.show()
            EventBus.getInstance().publish(EventType.REFRESH_DISCOVER_VIP_ENTRANCE, EmptyEvent)
        }.onFailure {
            ErrorLogger.logError(
                "FirstRechargeDialog show failed, ",
                it.message,
                TAG
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DiscountDialogBinding.inflate(layoutInflater)

        setContentView(binding.root)

        DialogUtils.setup(this)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // Cancels the countdown for any dismissal, but only dismissDialog sets isDismissed.
        setOnDismissListener {
            countdownTimer?.cancel()
            countdownTimer = null
        }
        // A back press routes through dismissDialog, so isDismissed is set.
        setOnCancelListener {
            dismissDialog()
        }

        // Runs in onCreate, so it is recorded once per dialog creation rather than on every show
        // call.
        trackEvent("pop_up_show", null)

        binding.btnClose.setOnClickListener { dismissDialog() }
        binding.btnSubscribe.setOnClickListener {
            // The loading callback gets only a weak reference, so the purchase does not keep the
            // dialog alive.
            PaywallViewModel.purchase(activity, subscription, 0, PaymentMethod.PLAY_STORE, this, LoadingCallback(WeakReference(this)), OrderSource.VipRecharge, OrderFrom.VipRecharge, dramaId)
            paymentPending = true
        }
        val originalPrice = subscription.storePrice
        val offerRemainingMs = subscription.getOfferRemainingMs()
        val discountPrice = subscription.offersStorePrice
        val periodSign = subscription.periodSign
        // The timer counts down from the offer's remaining milliseconds, and its completion lambda
        // closes the dialog when the offer runs out.
        countdownTimer = CountdownView(
            binding.tvHour,
            binding.tvMin,
            binding.tvSecond,
            offerRemainingMs
        ) {
            dismissDialog()
        }.also { it.start2() }

        // Highlight the word "offer" in the title
        val title = SpannableString(context.getString(R.string.s_limited_offer_0))
        // The search is case-sensitive and finds the first occurrence; 5 is the length of "offer".
        // If the localized title lacks the word, no colour is applied.
        val offerIndex = title.toString().indexOf("offer")
        if (offerIndex != -1) {
            title.setSpan(
                ForegroundColorSpan(context.getColor(R.color.discount_offer_highlight)),
                offerIndex,
                offerIndex + 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvTitle.text = title

        // Lowercasing with Locale.ROOT makes "Y" and "y" both give "Annual"; a null or unknown
        // sign inserts an empty string into the period text.
        val periodText = when (periodSign?.lowercase(Locale.ROOT)) {
            "y" -> "Annual"
            "w" -> "Weekly"
            "m" -> "Monthly"
            "f" -> "Forever"
            else -> ""
        }
        binding.tvPeriod.text = context.getString(R.string.s_buy_subscription_now_and_enjoyed_for_period, periodText)
        binding.tvPrice.text = discountPrice?.formatted
        binding.tvOriginalPrice.text = originalPrice.formatted
        binding.tvName.text = subscription.name
        // The saving is computed in micros and then formatted. For example, 9,990,000 minus
        // 4,990,000 gives 5,000,000, whose formatted amount gets the original price's currency
        // symbol prepended.
        val ss = PriceFormatter.formatAmountMicros(originalPrice.amountMicros - discountPrice!!.amountMicros)
        binding.tvOfferText.text = originalPrice.currencySymbol + ss
    }

    /**
     * Cancels the countdown before dismissing, and any exception thrown by dismiss is swallowed by
     * runCatching.
     */
    private fun dismissDialog() {
        if (isDismissed) {
            return
        }
        isDismissed = true
        countdownTimer?.cancel()
        countdownTimer = null
        runCatching {
            dismiss()
        }
    }

    /**
     * Receives loading show and hide requests from OrderManager during a purchase started by the
     * subscribe button.
     */
    class LoadingCallback(
        private val viewRef: WeakReference<SubscriptionDiscountDialog>
    ) : OrderManager.PaymentLoadingListener {
        /**
         * Nothing is shown once the dialog is no longer showing, and nothing is shown or hidden
         * once it is gone, because the weak reference lets the dialog be collected while a
         * payment is in flight.
         */
        override fun showLoading(show: Boolean, finish: Boolean) {
            val host = viewRef.get() ?: return
            if (show) {
                if (!host.isShowing || !DialogUtils.isShowable(host)) return
                // One LoadingDialog is created on the first show request and reused afterwards,
                // with finish passed on as its dimmed state.
                if (host.loadingDialog == null) {
                    host.loadingDialog = LoadingDialog(host.activity, host.activity.getString(R.string.s_waiting))
                }
                host.loadingDialog?.setDimmed(finish)
                host.loadingDialog?.show()
            } else {
                host.loadingDialog?.dismiss()
            }
        }
    }

    override fun onPaymentSuccessExtra(
        product: PaywallProductInfo,
        isSubscription: Boolean,
        source: Int
    ) {
        // The dialog closes before onSuccess runs, so the caller's callback sees it already
        // dismissed.
        paymentPending = false
        dismissDialog()
        onSuccess?.invoke(product, isSubscription)
    }

    override fun onPaymentFailExtra(
        error: PaymentError,
        errorMsg: String,
        paymentMethod: PaymentMethod,
        product: PaywallProductInfo
    ) {
        paymentPending = false
        // Without dismissWhenDone the dialog stays open after a failure, so the user can tap
        // subscribe again.
        if (dismissWhenDone) {
            dismissDialog()
        }
    }

    override fun onPaymentCancelExtra() {
        paymentPending = false
        if (dismissWhenDone) {
            dismissDialog()
        }
    }

    /**
     * Every event carries the fixed pop-up type and order source, while module_name and
     * clicked_content are added only when they are present.
     */
    fun trackEvent(eventName: String, clickContent: String?) {
        val params = mutableMapOf<String, Any?>(
            "pop_up_type" to "vip_recharge",
            "order_from" to "vip_recharge"
        )
        moduleName?.let { params["module_name"] = it }
        if (clickContent != null) {
            params["clicked_content"] = clickContent
        }
        // Paywall-entrance events go to the ad SDK bridge with an empty second argument. Any other
        // entrance goes to ReportUtil with playback fields, each null when the history manager or
        // its current item is missing.
        if (reportEntrance == ReportEntrance.Paywall) {
            analyticsLazy.value?.onEvent(eventName, "", params)
        } else {
            params["video_id"] = historyLazy.value?.currentHistoryItem()?.chapterId
            params["series_id"] = historyLazy.value?.currentHistoryItem()?.dramaId
            params["series_name"] = historyLazy.value?.currentHistoryItem()?.title
            params["order"] = historyLazy.value?.currentHistoryItem()?.playingCount
            ReportUtil.report(eventName, params)
        }
    }

    companion object {
        private const val TAG = "SubscriptionDiscountDialog"
        private val kvHolder = object : KeyValueStore() {
            override fun getKVInstance(): MMKVHolder = KvManager.getKvHolder(KvManager.KvKey.SIMPLE_CONFIG)
        }

        fun createFromProduct(
            activity: ComponentActivity,
            product: PaywallProductInfo.Subscription,
            dramaId: String?,
            orderFrom: OrderFrom,
            orderSource: OrderSource,
            reportEntrance: ReportEntrance,
            showSuccessToast: Boolean,
            refreshProductsOnSuccess: Boolean,
            onSuccess: ((PaywallProductInfo, Boolean) -> Unit)?
        ): SubscriptionDiscountDialog? {
            // Without an offer no dialog is built, and the problem is logged locally and reported
            // under the "payment" category before null is returned.
            if (!product.hasOffer()) {
                val message = "createFromProduct error, product=$product"
                Logger.e(TAG, message)
                LogReporter.reportException(message, "payment", true)
                return null
            }
            return SubscriptionDiscountDialog(
                activity,
                product,
                dramaId,
                reportEntrance,
                showSuccessToast,
                refreshProductsOnSuccess,
                onSuccess
            )
        }
    }
}
