/*
 * A FrameLayout paywall that shows subscription products in a single-column list and starts a Play
 * Store purchase when an item is tapped. During construction it inflates its bindings and observes
 * the PaywallViewModel, which is scoped to the activity. It then asks that view model to query
 * products for dramaId and to load the paywall. Product updates come back through
 * applyProductPair, which refills the adapter and reports the popup once. The entranceShown flag
 * pairs attach and detach so that onAttached and onDetached alternate. While a purchase runs,
 * LoadingCallback holds the view weakly and shows a LoadingDialog only when canShowDialog passes;
 * on success the dialog is dismissed and the view removes itself.
 */
package com.white.light.valvora.paywall.ui

import databinding.ContentBinding
import databinding.RootBinding

import logging.ErrorLogger

import app.log.Logger3
import app.paywall.handlers.DismissClickListener
import app.paywall.handlers.LazyServiceSupplier
import app.paywall.handlers.PaywallClickListener
import app.paywall.handlers.PaywallHost
import app.paywall.handlers.RunnableAction
import app.paywall.handlers.StateObserverFunction
import app.paywall.handlers.ViewDeferredRunnable
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.payment.ReportEntrance
import app.recharge.RechargeReport

import adapter.ProductListAdapter2

import dialog.LoadingDialog

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo

import paywall.PaywallViewModel

import java.lang.ref.WeakReference

/**
 * The activity is passed in as well as the context because it is the view model scope, the
 * observer lifecycle owner and the dialog host; every callback is optional.
 */
class VipSubscriptionWallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val activity: FragmentActivity,
    override val dramaId: String,
    private val defaultOrderFrom: OrderFrom = OrderFrom.Paywall,
    private val onPaymentSuccess: ((PaywallProductInfo, Boolean) -> Unit)? = null,
    private val onCreateCallback: (() -> Unit)? = null,
    private val onAttached: (() -> Unit)? = null,
    private val onDetached: (() -> Unit)? = null,
    internal val onCancel: (() -> Unit)? = null,
) : FrameLayout(context, attrs, defStyleAttr), PaywallHost {

    /**
     * Read by LoadingCallback and canShowDialog as the tag for their log lines.
     */
    private val logTag: String = "VipSubscriptionWallView"
    override val reportEntrance = ReportEntrance.VideoVipEntrance
    /**
     * Using the activity's store and default factory means this view gets the same
     * PaywallViewModel instance as anything else scoped to that activity.
     */
    private val viewModelLazy = ViewModelLazy(
        PaywallViewModel::class,
        { activity.viewModelStore },
        { activity.defaultViewModelProviderFactory },
    )
    /**
     * Resolved only on first use, which happens when runOnUiThread posts through it.
     */
    private val mainHandlerLazy = lazy { LazyServiceSupplier(0)() as Handler }

    private lateinit var rootBinding: RootBinding
    internal lateinit var binding: ContentBinding

    private val viewModel by viewModelLazy
    /**
     * Created by LoadingCallback on the first loading request, then reused across purchases.
     */
    internal var loadingDialog: LoadingDialog? = null
    private val mainHandler by mainHandlerLazy

    /**
     * The checks run in order and the first match wins, so an ActivityOffersCoin product maps to
     * FirstRecharge even if it is also an incentive product; a Subscription without an offer falls
     * through to defaultOrderFrom.
     */
    override fun getOrderFrom(product: PaywallProductInfo): OrderFrom {
        return when {
            product is PaywallProductInfo.ActivityOffersCoin -> OrderFrom.FirstRecharge

            product.isIncentiveProduct() -> OrderFrom.LowestInsert

            product is PaywallProductInfo.Subscription && product.hasOffer() -> OrderFrom.VipRecharge

            else -> defaultOrderFrom
        }
    }

    /**
     * Uses the same checks as getOrderFrom, but the fallback is always OrderSource.Paywall rather
     * than the constructor default.
     */
    fun getOrderSource(product: PaywallProductInfo): OrderSource {
        return when {
            product is PaywallProductInfo.ActivityOffersCoin -> OrderSource.FirstRecharge
            product.isIncentiveProduct() -> OrderSource.LowestInsert
            product is PaywallProductInfo.Subscription && product.hasOffer() -> OrderSource.VipRecharge
            else -> OrderSource.Paywall
        }
    }

    /**
     * Returns null once the view is hidden or the activity is finishing or destroyed, so the host
     * reports that no UI can be shown.
     */
    override val paywallContext: Context? get() {
        return if (visibility == VISIBLE && !activity.isFinishing && !activity.isDestroyed) {
            context
        } else {
            null
        }
    }

    /**
     * The action is always posted rather than run inline, so it runs later even when the caller is
     * already on the main thread.
     */
    override fun runOnUiThread(action: () -> Unit) {
        mainHandler.post(RunnableAction(action))
    }

    /**
     * Set on attach and cleared when onDetached fires; removeSelf and onDetachedFromWindow both
     * check it, so the detach that removeView triggers does not fire onDetached twice.
     */
    private var entranceShown = false
    /**
     * Once true, later product updates no longer send the recharge-popup report.
     */
    private var initialSelectionDone = false
    private var productAdapter: ProductListAdapter2? = null

    override fun shouldRefreshProductsOnSuccess(): Boolean = true
    override fun shouldShowSuccessToast(): Boolean = false
    override val paywallViewModel: PaywallViewModel get() = viewModel

    init {
        // Inflation must come first, because initRecyclerView and both click listeners read the
        // bindings.
        rootBinding = RootBinding.inflate(LayoutInflater.from(getContext()), this, true)
        binding = rootBinding.vipSubscriptionContent
        rootBinding.root.setOnClickListener(PaywallClickListener(this, 0))
        // A child with its own click listener consumes taps, so taps on the content do not reach
        // the root listener.
        binding.root.setOnClickListener(DismissClickListener())
        initRecyclerView()

        productAdapter?.let { adapter ->
            viewModel.productsData.observe(activity) { products -> applyProductPair(this, adapter, products) }
            viewModel.emptyData.observe(activity, StateObserverFunction(this))
        }

        viewModel.queryProducts(dramaId)
        viewModel.loadPaywall(reportEntrance)
    }

    /**
     * The caller's callback runs before the dialog is dismissed and the view removed; extra is not
     * used.
     */
    override fun onPaymentSuccessExtra(product: PaywallProductInfo, success: Boolean, extra: Int) {
        onPaymentSuccess?.invoke(product, success)
        loadingDialog?.dismiss()
        removeSelf()
    }

    /**
     * Does nothing and returns false when the parent is not a ViewGroup, for example when the view
     * was never added.
     */
    fun removeSelf(): Boolean {
        val parent = this.parent
        return if (parent is ViewGroup) {
            if (entranceShown) {
                onDetached?.invoke()
                entranceShown = false
            }
            parent.removeView(this)
            true
        } else {
            false
        }
    }

    /**
     * The null check makes this idempotent. The adapter starts empty, and a tap forwards the
     * product and its position to launchPurchase.
     */
    private fun initRecyclerView() {
        if (productAdapter == null) {
            productAdapter = ProductListAdapter2(emptyList()) { product, position ->
                launchPurchase(this, product, position)
            }
            binding.recycler.adapter = productAdapter
            // A span count of 1 lays the grid out as a vertical list.
            val layoutManager = GridLayoutManager(context, 1)
            binding.recycler.layoutManager = layoutManager
            binding.recycler.addItemDecoration(ItemSpacingDecoration(resources.getDimensionPixelSize(R.dimen.dp_10)))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!entranceShown) {
            onAttached?.invoke()
            entranceShown = true
        }
        // The wallet balance is reloaded on every attach, not only the first.
        viewModel.loadWalletBalance()
    }

    override fun onDetachedFromWindow() {
        // Observers are removed before the adapter is cleared, so no product update can arrive for
        // a detached adapter.
        viewModel.productsData.removeObservers(activity)
        viewModel.emptyData.removeObservers(activity)
        if (entranceShown) {
            onDetached?.invoke()
            entranceShown = false
        }
        productAdapter?.let { adapter ->
            val holders = adapter.boundHolders
            if (!holders.isEmpty()) {
                for (holder in holders) {
                    // Countdown timers of bound holders are cancelled and nulled, then the holder
                    // list is cleared so no timer keeps running after detach.
                    holder.countDownTimer?.cancel()
                    holder.countDownTimer = null
                }
                holders.clear()
            }
        }
        binding.recycler.adapter = null
        super.onDetachedFromWindow()
    }

    override fun onPaymentFailExtra(error: PaymentError, errorMsg: String, paymentMethod: PaymentMethod, product: PaywallProductInfo) {
    }

    override fun onPaymentCancelExtra() {
    }

    override val isAutoUnlock: Boolean? get() {
        return null
    }

    /**
     * For example, with 3 items and a spacing of 10 px, positions 0 and 1 get a bottom offset of
     * 10 and position 2 gets 0; the top is always 0.
     */
    class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position keep their offsets unchanged.
            if (position == RecyclerView.NO_POSITION) return

            // 顶部不留间距
            outRect.top = 0

            // 最后一项没有底部间距
            val itemCount = parent.adapter?.itemCount ?: 0
            // With no adapter the count is 0, so this compares against -1 and is never true.
            val isLast = position == itemCount - 1
            outRect.bottom = if (isLast) 0 else spacing
        }
    }

    /**
     * The view is held weakly so that a pending payment does not keep it alive; requests are
     * ignored once it has been collected or is not visible.
     */
    class LoadingCallback(
        viewRef: WeakReference<VipSubscriptionWallView?>
    ) : OrderManager.PaymentLoadingListener {
        private val viewRef: WeakReference<VipSubscriptionWallView?>

        init {
            this.viewRef = viewRef
        }

        override fun showLoading(show: Boolean, needFreshView: Boolean) {
            val view = this.viewRef.get()
            if (view == null || view.visibility != View.VISIBLE) {
                return
            }
            val logTag = view.logTag
            if (show) {
                val canShowDialog = canShowDialog(view)
                if (!canShowDialog) {
                    Logger3.d(logTag, 12, "showPaymentLoading failed, canShowDialog = false", false)
                    return
                }

                if (view.loadingDialog == null) {
                    view.loadingDialog = LoadingDialog(view.activity, null)
                }
                // Any exception from showing the dialog is logged through ErrorLogger instead of
                // propagated.
                try {
                    view.loadingDialog?.setBackCancelable(false)
                    view.loadingDialog?.show()
                } catch (e: Exception) {
                    ErrorLogger.logError("showPaymentLoading failed, ", e.message, logTag)
                }
            } else if (view.loadingDialog != null) {
                view.loadingDialog!!.dismiss()
            }
        }
    }

    companion object {
        // The dialog needs an attached view and a live activity window
        private fun canShowDialog(view: VipSubscriptionWallView): Boolean {
            val logTag = view.logTag
            val activity = view.activity
            // The checks run in order, and only the first failing one logs its reason.
            if (!view.isAttachedToWindow) {
                Logger3.d(logTag, 12, "canShowDialog, isAttachedToWindow=false", false)
                return false
            }
            if (activity.isFinishing || activity.isDestroyed) {
                Logger3.d(
                    logTag,
                    12,
                    "canShowDialog, isFinishing=" + activity.isFinishing + ", isDestroyed=" + activity.isDestroyed,
                    false
                )
                return false
            }
            // A null token means the activity's decor view is not attached to a window.
            val windowToken = activity.window?.decorView?.windowToken
            if (windowToken == null) {
                Logger3.d(logTag, 12, "canShowDialog, windowToken == null", false)
                return false
            }
            return true
        }

        /**
         * Each purchase gets a new LoadingCallback; the payment method is fixed to PLAY_STORE, and
         * the source and origin come from the product checks above.
         */
        private fun launchPurchase(
            view: VipSubscriptionWallView,
            product: PaywallProductInfo,
            position: Int
        ) {
            PaywallViewModel.purchase(
                view.activity,
                product,
                position,
                PaymentMethod.PLAY_STORE,
                view,
                LoadingCallback(WeakReference(view)),
                view.getOrderSource(product),
                view.getOrderFrom(product),
                view.dramaId,
            )
        }

        /**
         * The adapter is filled from the view model's subscription list, not from the pair. Only
         * products.first is read: unless it is exactly true, the first update reports the popup
         * with the first coin product, or null when there are none.
         */
        fun applyProductPair(
            view: VipSubscriptionWallView,
            adapter: ProductListAdapter2,
            products: Pair<*, *>,
        ) {
            val coinProducts = view.viewModel.getCoinProducts()
            adapter.products = view.viewModel.getSubscriptionProducts()
            val binding = view.binding
            val ops = ViewDeferredRunnable(view, 0)
            // Posted to the recycler's queue, so it runs after this call returns.
            binding.recycler.post(ops)
            if (products.first != true && !view.initialSelectionDone) {
                val entrance = view.reportEntrance
                val info: PaywallProductInfo? =
                    coinProducts.firstOrNull()
                RechargeReport.reportShowRechargePopup(entrance, info, null)
                // The old key list is cleared, then replaced with a new empty list.
                adapter.trackedKeys?.clear()
                adapter.trackedKeys = ArrayList()
                view.initialSelectionDone = true
            }
        }
    }
}
