/*
 * Shows a store screen, reachable by deep link, that lists purchasable products in a two-column
 * grid and starts purchases for them. onCreate builds the adapter and points the view model's
 * LiveData and flows at handler objects that receive this activity. It then shows a loading dialog
 * and asks the view model for the paywall, the wallet balance and the products. Product taps reach
 * startPayment, which either opens a payment-method picker or buys straight through the Play Store
 * method. As PaywallHost, the activity gives the shared paywall handlers its view model, context,
 * drama id and order-classification rules.
 */
package com.white.light.valvora.paywall.ui

import adapter.ProductListAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.immersionbar.ImmersionBar
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.skeleton.BasicActivity
import databinding.PopkonStoreBinding
import logging.ErrorLogger
import dialog.LoadingDialog
import app.paywall.handlers.BooleanUpdateHandler
import handlers.FetchingStateObserver
import handlers.HistoryManagerProvider
import handlers.HolderLambda
import app.paywall.handlers.ToastLambda as MethodDialogDismissHandler
import app.paywall.handlers.PairUpdateHandler
import app.paywall.handlers.PaymentMethodHandler
import app.paywall.handlers.PaywallHost
import app.paywall.handlers.ValvoraStoreStateCollector
import app.paywall.handlers.ProductListUpdater
import app.paywall.handlers.ProductSelectHandler
import app.paywall.handlers.ProductSpanSizeLookup
import app.paywall.handlers.observeSubscriptionOffers
import androidx.lifecycle.Observer
import app.service.HistoryManager
import kotlinx.coroutines.launch
import app.log.Logger3 as LogUtils
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.PaymentMethod
import app.payment.ReportEntrance
import paywall.PaywallViewModel
import app.recharge.RechargeReport
import java.lang.ref.WeakReference

/**
 * DeepLinkDispatch routes the valvora payment URI to this activity.
 */
@DeepLink("valvora://payment/popkonstore")
class ValvoraStoreActivity : BasicActivity(), PaywallHost {
    companion object {
        /** Read, and left unused, by the merged lambda TagCallback. */
        const val DEFAULT_STATE = 0
    }

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PopkonStoreBinding
    /**
     * onDestroy, isAutoUnlock and onPaymentSuccessExtra all read this, so they depend on onCreate
     * having assigned it.
     */
    lateinit var adapter: ProductListAdapter

    @JvmField var loadingDialog: LoadingDialog? = null
    /**
     * PaymentLoadingCallback creates this on the first showLoading call and reuses it on later
     * calls.
     */
    private var paymentLoadingDialog: LoadingDialog? = null
    /**
     * Lazy, so the provider is only asked once the activity exists; ViewModelProvider returns the
     * same instance after a configuration change.
     */
    val viewModel by lazy { ViewModelProvider(this).get(PaywallViewModel::class.java) }
    override val reportEntrance: ReportEntrance
        get() = ReportEntrance.RechargePage

    override fun immersionBarEnabled(): Boolean = true

    /**
     * Bound to the main looper; the runOnUiThread override posts every action here.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val taskCenterSource = "task_center"
    private val enterFromKey = "enter_from"
    private val taskTypeKey = "task_type"
    private var enterFrom: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PopkonStoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ImmersionBar.with(this)
            .statusBarColor(R.color.paywall_status_bar)
            .init()

        intent.getStringExtra(taskTypeKey)
        // Read once; orderSource and getOrderFrom compare it with taskCenterSource.
        enterFrom = intent.getStringExtra(enterFromKey)

        // Starts with empty lists; the observers registered below fill in the products.
        adapter = ProductListAdapter(
            reportEntrance,
            OrderFrom.RechargePage,
            emptyList(),
            ArrayList(),
            emptyList(),
            ProductSelectHandler(this),
            true,
            null,
        )
        binding.recyclerView.adapter = adapter
        val layoutManager = GridLayoutManager(this, 2)
        // ProductSpanSizeLookup is given this activity and supplies the per-item span in the
        // two-column grid.
        layoutManager.spanSizeLookup = ProductSpanSizeLookup(this)
        binding.recyclerView.layoutManager = layoutManager

        viewModel.productsData.observe(this, ProductListUpdater(this))
        // A null offer list is passed on as an empty list.
        viewModel.offerProductsData.observe(this, Observer { adapter.setOfferProducts(it.orEmpty()) })
        // Launched in lifecycleScope, so the collection is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { observeSubscriptionOffers(this@ValvoraStoreActivity) }
        viewModel.walletBalanceData.observe(this, PairUpdateHandler(this))
        viewModel.loadingData.observe(this, BooleanUpdateHandler(this))
        viewModel.fetchingData.observe(this, FetchingStateObserver(this, 0))
        lifecycleScope.launch { ValvoraStoreStateCollector(this@ValvoraStoreActivity).collectStoreMessages() }
        viewModel.emptyData.observe(this, HolderLambda(this, 0))

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, null)
        }
        // A failure to show the dialog is logged, so onCreate carries on.
        try {
            loadingDialog?.show()
        } catch (e: Exception) {
            ErrorLogger.logFailure("showDataLoading failed, ", e.message, "ValvoraStoreActivity")
        }

        // These requests go out after every observer is attached, so their results reach the
        // handlers above.
        viewModel.loadPaywall(reportEntrance)
        viewModel.loadWalletBalance()
        // 无历史记录时传 null
        viewModel.queryProducts(historyLazy?.currentItem()?.dramaId)
    }

    override val paywallViewModel: PaywallViewModel
        get() = viewModel

    /**
     * Only a claimed ActivityOffersCoin purchase changes the list; the adapter removes the offer
     * using the purchased quantity.
     */
    override fun onPaymentSuccessExtra(product: PaywallProductInfo, hasGet: Boolean, quantity: Int) {
        if (product is PaywallProductInfo.ActivityOffersCoin && hasGet) {
            adapter.removeOffer(quantity)
        }
    }

    /**
     * Returns null once the activity is finishing or destroyed, so callers can skip UI work on a
     * dead screen.
     */
    override val paywallContext: Context? get() = if (!isFinishing && !isDestroyed) this else null

    /**
     * Every action is posted, even when called on the main thread, so it runs after the current
     * message and not inline.
     */
    override fun runOnUiThread(action: () -> Unit) {
        handler.post { action() }
    }

    override fun onDestroy() {
        // Countdowns are cancelled before super.onDestroy tears the activity down.
        adapter.cancelCountdowns()
        super.onDestroy()
        // The close report goes out with the adapter's first product and "slide_close" on each
        // destroy.
        RechargeReport.reportRechargePopupClick(reportEntrance, adapter.firstProduct(), "slide_close")
    }

    override val isAutoUnlock: Boolean get() = adapter.autoRenew

    /**
     * After the base handling, the whole flow restarts with the same product and quantity, so the
     * method picker can open again.
     */
    override fun onRetryPayment(product: PaywallProductInfo, quantity: Int) {
        super.onRetryPayment(product, quantity)
        startPayment(product, quantity)
    }

    override fun onPaymentCancelExtra() {
    }

    /**
     * The order of checks decides the result. For example, enterFrom "task_center" yields
     * Incentive for any product, and a Subscription that is also an incentive product yields
     * LowestInsert, not VipRecharge. This ladder must stay in step with getOrderFrom, because
     * purchase receives both values.
     */
    fun orderSource(product: PaywallProductInfo): OrderSource {
        if (!enterFrom.isNullOrEmpty() && enterFrom == taskCenterSource) return OrderSource.Incentive
        if (product is PaywallProductInfo.ActivityOffersCoin) return OrderSource.FirstRecharge
        if (product.isIncentiveProduct()) return OrderSource.LowestInsert
        if (product is PaywallProductInfo.Subscription && product.hasOffer()) return OrderSource.VipRecharge
        return OrderSource.RechargePage
    }

    /**
     * Uses the same ladder as orderSource, but yields OrderFrom values.
     */
    override fun getOrderFrom(product: PaywallProductInfo): OrderFrom {
        if (!enterFrom.isNullOrEmpty() && enterFrom == taskCenterSource) return OrderFrom.Incentive
        if (product is PaywallProductInfo.ActivityOffersCoin) return OrderFrom.FirstRecharge
        if (product.isIncentiveProduct()) return OrderFrom.LowestInsert
        if (product is PaywallProductInfo.Subscription && product.hasOffer()) return OrderFrom.VipRecharge
        return OrderFrom.RechargePage
    }

    /**
     * The value may be null; onCreate reads it through queryProducts.
     */
    private val historyLazy: HistoryManager? by lazy(HistoryManagerProvider(0))

    /**
     * Returns "" when there is no history manager, no current item, or no dramaId.
     */
    override val dramaId: String get() {
        val item = historyLazy?.currentItem() ?: return ""
        return item.dramaId ?: ""
    }

    override fun shouldShowSuccessToast(): Boolean {
        return true
    }

    override fun shouldRefreshProductsOnSuccess(): Boolean = true

    /**
     * Holds the activity weakly, so a pending payment does not keep a destroyed screen in memory.
     * The paymentMethod argument is not stored.
     */
    class PaymentLoadingCallback(
        private val activityRef: WeakReference<ValvoraStoreActivity>,
        paymentMethod: PaymentMethod
    ) : OrderManager.PaymentLoadingListener {
        override fun showLoading(show: Boolean, isCancelable: Boolean) {
            val currentActivity = activityRef.get()
            // Returns with a log once the activity is gone or closing, because a dialog cannot be
            // shown on it.
            if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
                LogUtils.d("ValvoraStoreActivity", 12, "PaymentLoadingCallbackImpl getActivity failed", false)
                return
            }

            if (currentActivity.paymentLoadingDialog == null) {
                currentActivity.paymentLoadingDialog =
                    LoadingDialog(currentActivity, currentActivity.getString(R.string.pp_payment_loading))
            }
            LogUtils.d("ValvoraStoreActivity", 12, "PaymentLoadingDialogCallbackImpl showLoading $show", false)
            if (show) {
                // Cancelability is updated before each show, so the same dialog can serve both
                // cancelable and non-cancelable phases.
                currentActivity.paymentLoadingDialog?.run {
                    updateCancelable(isCancelable)
                    show()
                }
            } else {
                currentActivity.paymentLoadingDialog?.dismiss()
            }
        }
    }

    fun onProductClick(product: PaywallProductInfo, position: Int) = startPayment(product, position)

    fun startPayment(product: PaywallProductInfo, quantity: Int) {
        // Products with several payment methods go through the picker. The entrance and the
        // product travel to it as Serializable arguments, and the selection handler receives the
        // quantity.
        if (product.hasMultipleMethods()) {
            val dialog = PaymentMethodSelectDialog()
            val bundle = Bundle()
            bundle.putSerializable("entrance", reportEntrance)
            bundle.putSerializable("product", product)
            dialog.arguments = bundle

            dialog.show(this.supportFragmentManager, "PaymentMethodSelectDialog")
            dialog.onMethodSelected = PaymentMethodHandler(
                this,
                product,
                quantity
            )
            dialog.onDismissCallback = MethodDialogDismissHandler(this)
        } else {
            // With a single method, the purchase goes straight to the Play Store. The order source
            // and origin are worked out for this product, and dramaId may be "".
            val paymentMethod = PaymentMethod.PLAY_STORE
            val loadingCallback = PaymentLoadingCallback(WeakReference(this), paymentMethod)
            PaywallViewModel.purchase(
                this, product, quantity,
                paymentMethod, this, loadingCallback, orderSource(product), getOrderFrom(product),
                dramaId
            )
        }
    }

}
