/*
 * Bottom-sheet paywall overlay that sits inside an activity's layout and shows coin and
 * subscription products, an ad-unlock bar and the wallet balance. Purchase and unlock results go
 * back to the caller through constructor callbacks. It starts hidden. The first attach builds the
 * product grid, binds ViewModel LiveData through bindObserver and asks the ViewModel to load the
 * paywall and products, while later attaches only re-add the stored observers. The overridden
 * setVisibility turns VISIBLE and GONE into slide animations guarded by the animating flag, and it
 * registers or removes the back-press callback as it goes.
 */
package com.white.light.valvora.paywall.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import app.paywall.ads.AdSdkBridge
import ad.rewarded.RewardedAdListener
import app.service.AdStatus
import locator.ServiceLocator
import core.UnlockType
import databinding.PaywallBinding
import databinding.PaywallRootBinding
import dialog.LoadingDialog
import app.log.Logger3 as Logger
import app.paywall.ads.PaywallViewPresenter as ExitOverlayService
import app.paywall.handlers.UnlockClickListener
import app.paywall.handlers.ShowAnimationListener
import overlay.PaywallVisibilityListener
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.PaymentError
import app.payment.PaymentMethod
import app.payment.ReportEntrance
import app.paywall.handlers.PaywallHost
import adapter.ProductListAdapter
import app.recharge.RechargeReport
import toast.ToastUtil
import paywall.PaywallViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * 付费弹窗浮层
 * 作为内部容器紧贴原页面, 用于显示付费弹窗
 */
class PaywallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    // 外部确定的参数
    internal val activity: FragmentActivity,
    override val dramaId: String,
    private val coinBalance: Int,
    private val unlockType: UnlockType = UnlockType.COIN_AND_VOUCHER,
    private val orderFrom: OrderFrom = OrderFrom.Paywall,
    internal val onPaymentSuccess: ((PaywallProductInfo, Boolean) -> Unit)? = null,
    private val onSkip: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null,
    internal val onDismiss: (() -> Unit)? = null,
    internal val onRemoved: (() -> Unit)? = null,
    private val onBack: (() -> Unit)? = null,
    private val onAdUnlockSuccess: (() -> Unit)? = null,
    private val onVipUnlockSuccess: (() -> Unit)? = null,
) : FrameLayout(context, attrs, defStyleAttr), PaywallHost {

    // ========== 常量 ==========
    companion object {
        private const val TAG = "PaywallView"
        private const val ANIM_DURATION = 200L
    }

    // ========== 本地变量 ==========
    private var backCallback: OnBackPressedCallback? = null
    /**
     * Keeps registerBackCallback from adding a second callback to the dispatcher when the view is
     * shown again while one is still registered.
     */
    private var backCallbackRegistered = false
    private var initialized = false
    /**
     * True while a show or hide animation runs. setVisibility then passes values straight to the
     * base class, and both animation starters return early.
     */
    internal var animating = false
    internal var onDismissListener: (() -> Unit)? = null
    /**
     * Reset whenever the view is hidden, so the first product refresh after each show reports the
     * popup display once more.
     */
    private var productsInitialized = false

    private var loadJob: Job? = null
    private var adJob: Job? = null
    /**
     * Each entry pairs an attach lambda with a detach lambda for one LiveData observer. Detach can
     * then remove them all, and a later attach adds the same observer objects back without making
     * new ones.
     */
    private val observerBindings = ArrayList<Pair<() -> Unit, () -> Unit>>()

    // ========== 依赖 ==========
    val viewModel: PaywallViewModel by lazy { ViewModelProvider(activity).get(PaywallViewModel::class.java) }
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Report entrance passed to the adapter, the payment dialog and every recharge report. Change
     * it through updateReportEntrance so the adapter's copy stays in step.
     */
    var entrance: ReportEntrance = ReportEntrance.Paywall

    var coverUrl: String? = null
    var chapterId: String? = null
    var extraParams: Map<String, Any>? = null

    // 广告栏状态, 更新后刷新广告栏
    var adBarContext: AdStatus? = null
        set(value) {
            // Assigning null hides the ad bar on the next updateAdBar, and any non-null status
            // redraws its texts and click state at once.
            field = value
            updateAdBar()
        }

    // ========== UI ==========
    var skipExitOverlay: Boolean = false
    /**
     * Read once in init to hide the top bar. Later changes come only through enableUserDismiss and
     * disableUserDismiss, which also toggle the bar.
     */
    private var userDismissEnabled = false

    private lateinit var rootBinding: PaywallRootBinding
    internal lateinit var binding: PaywallBinding
    private var dataLoadingDialog: LoadingDialog? = null
    private var paymentLoadingDialog: LoadingDialog? = null

    /**
     * Created once in performInitialization and kept across detach and re-attach, so product rows
     * and reported keys survive a view move.
     */
    internal var adapter: ProductListAdapter? = null

    /**
     * Looked up by id and may be null, in which case updateAdBar does nothing and the show
     * animation only moves the content.
     */
    private val adBarView: View?
    private val adBarTitle: TextView?
    private val adBarButton: TextView?

    init {
        Logger.d(TAG, 12, "initView,visibility=$visibility", false)
        // Attaching the inflated layout to this FrameLayout makes the content and ad bar children
        // of the overlay itself.
        rootBinding = PaywallRootBinding.inflate(LayoutInflater.from(context), this, true)
        binding = rootBinding.paywallContent
        binding.viewTopBar.visibility = if (userDismissEnabled) VISIBLE else GONE
        adBarView = rootBinding.root.findViewById(R.id.paywallAdBar)
        adBarTitle = rootBinding.root.findViewById<TextView>(R.id.paywallAdBarTitle)
        adBarButton = rootBinding.root.findViewById<TextView>(R.id.paywallAdBarButton)
        adBarView?.visibility = VISIBLE
        // Calls the base setter so the start state is GONE without running the hide animation in
        // the override.
        super.setVisibility(GONE)
        Logger.d(TAG, 12, "init,visibility=$visibility", false)
    }

    /**
     * Three quarters of the screen height, for example 2400 px gives 1800 px. It sizes the content
     * and serves as the slide distance before the content has been measured.
     */
    private val contentHeight: Int
        get() = (activity.resources.displayMetrics.heightPixels * 0.75).toInt()

    private fun <T> bindObserver(data: LiveData<T>, observer: Observer<T>) {
        // The observer is bound to the activity's lifecycle, not the view's, so it must be removed
        // by hand on detach through the second lambda.
        val entry = Pair<() -> Unit, () -> Unit>({ data.observe(activity, observer) }, { data.removeObserver(observer) })
        observerBindings.add(entry)
        entry.first()
    }

    /**
     * Bypasses the animated override. The animation-end and post-attach paths use it to set GONE
     * directly.
     */
    fun setVisibilityInternal(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * Dialogs need a live activity with a window token. Each failed check logs and returns false
     * so callers can skip the dialog.
     */
    private fun canShowDialog(): Boolean {
        if (!isAttachedToWindow) {
            Logger.d(TAG, 12, "canShowDialog, isAttachedToWindow=false", false)
            return false
        }
        if (activity.isFinishing || activity.isDestroyed) {
            Logger.d(
                TAG,
                12,
                "canShowDialog, isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}",
                false
            )
            return false
        }
        if (activity.window?.decorView?.windowToken == null) {
            Logger.d(TAG, 12, "canShowDialog, windowToken == null", false)
            return false
        }
        return true
    }

    /**
     * No canShowDialog check is made here, so the caller must check. Any exception from show is
     * only logged.
     */
    private fun showDataLoading() {
        if (dataLoadingDialog == null) {
            dataLoadingDialog = LoadingDialog(activity, null)
        }
        try {
            dataLoadingDialog?.show()
        } catch (e: Exception) {
            Log.e(TAG, "showDataLoading failed, ${e.message}")
        }
    }

    /**
     * The dialog is built once and reused. Only its cancelable flag changes between calls.
     */
    private fun showPaymentLoading(cancelable: Boolean) {
        if (!canShowDialog()) {
            Logger.d(TAG, 12, "showPaymentLoading failed, canShowDialog = false", false)
            return
        }
        if (paymentLoadingDialog == null) {
            paymentLoadingDialog = LoadingDialog(activity, activity.getString(R.string.pp_payment_loading))
        }
        try {
            paymentLoadingDialog?.updateCancelable(cancelable)
            paymentLoadingDialog?.show()
        } catch (e: Exception) {
            Log.e(TAG, "showPaymentLoading failed, ${e.message}")
        }
    }

    /**
     * Dismisses both dialogs, starts the hide animation through setVisibility, then calls onBack
     * at once, before the slide ends.
     */
    private fun doBack() {
        Logger.d(TAG, 12, "doBack", false)
        dataLoadingDialog?.dismiss()
        paymentLoadingDialog?.dismiss()
        visibility = GONE
        onBack?.invoke()
    }

    fun disableUserDismiss() {
        userDismissEnabled = false
        binding.viewTopBar.visibility = GONE
    }

    fun enableUserDismiss() {
        userDismissEnabled = true
        binding.viewTopBar.visibility = VISIBLE
    }

    /**
     * Reports a "slide_close" click with the first product shown. It then closes directly if
     * skipExitOverlay is set, else hands over to a registered exit-overlay service with doBack as
     * its final step. Without that service it closes directly.
     */
    internal fun handleBackPressed() {
        val product = adapter?.firstProduct()
        RechargeReport.reportRechargePopupClick(entrance, product, "slide_close", adBarContext)
        if (skipExitOverlay) {
            Logger.d(TAG, 12, "handleBackPressed: skipExitOverlay=true, doBack", false)
            doBack()
            return
        }
        val exitOverlay = ServiceLocator.get(ExitOverlayService::class.java)
        if (exitOverlay != null) {
            exitOverlay.showPaywallView(
                activity,
                dramaId,
                this,
                onSkip,
                onCancel,
                coverUrl,
                chapterId,
                extraParams
            ) { doBack() }
            return
        }
        doBack()
    }

    private fun registerBackCallback() {
        if (backCallbackRegistered) return
        // Enabled from the start so the paywall takes back presses while it is registered. The
        // activity owner removes it when the activity is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        backCallback = callback
        activity.onBackPressedDispatcher.addCallback(activity, callback)
        backCallbackRegistered = true
    }

    /**
     * Called on hide and on detach, so back presses go to the activity again once the paywall
     * leaves.
     */
    private fun removeBackCallback() {
        backCallback?.remove()
        backCallback = null
        backCallbackRegistered = false
    }

    /**
     * Products with several payment methods first open a method picker and purchase from its
     * selection. Other products buy through the Play Store directly. Both paths pass this view as
     * host and the same order source and origin.
     */
    internal fun startPayment(product: PaywallProductInfo, position: Int) {
        if (product.hasMultipleMethods()) {
            // 支持多种支付方式时先让用户选择
            val dialog = PaymentMethodSelectDialog()
            dialog.arguments = Bundle().apply {
                putSerializable("entrance", entrance)
                putSerializable("product", product)
            }
            dialog.show(activity.supportFragmentManager, "PaymentMethodSelectDialog")
            // Set after show. The purchase runs only when the picker reports a choice, so closing
            // it without one starts nothing.
            dialog.onMethodSelected = { payMethod ->
                PaywallViewModel.purchase(
                    activity,
                    product,
                    position,
                    payMethod,
                    this,
                    PaymentLoadingCallback(WeakReference(this), payMethod),
                    getOrderSource(product),
                    getOrderFrom(product),
                    dramaId
                )
            }
            dialog.onDismissCallback = { dialog.dismiss() }
            return
        }
        val method = PaymentMethod.PLAY_STORE
        PaywallViewModel.purchase(
            activity,
            product,
            position,
            method,
            this,
            PaymentLoadingCallback(WeakReference(this), method),
            getOrderSource(product),
            getOrderFrom(product),
            dramaId
        )
    }

    /**
     * The first refresh after each show also reports the popup display with the first coin
     * product. It resets the adapter's reported keys so item exposure is counted anew.
     */
    private fun refreshProducts(adapter: ProductListAdapter) {
        val list = viewModel.getCoinProducts()
        adapter.updateProducts(list, viewModel.getSubscriptionProducts())
        if (!productsInitialized) {
            RechargeReport.reportShowRechargePopup(entrance, list.firstOrNull(), adBarContext)
            adapter.reportedKeys?.clear()
            adapter.reportedKeys = ArrayList()
            productsInitialized = true
        }
    }

    /**
     * All three ad-bar views must exist, or nothing changes. Negative counts are clamped. For
     * example bannerCount 3 and finishedCount 1 enable the unlock button with title arguments 1,
     * 1, 3. finishedCount 7 against bannerCount 5 clamps to 5 of 5 and shows the used-up text with
     * a disabled button.
     */
    private fun updateAdBar() {
        val adBarView = adBarView ?: return
        val title = adBarTitle ?: return
        val button = adBarButton ?: return
        val adStatus = adBarContext
        if (adStatus == null) {
            adBarView.visibility = GONE
            return
        }
        adBarView.visibility = VISIBLE
        val max = adStatus.bannerCount.coerceAtLeast(0)
        val watched = adStatus.finishedCount.coerceIn(0, max)
        val enabled = (max - watched).coerceAtLeast(0) > 0
        title.text = if (enabled) {
            activity.getString(R.string.pp_ad_bar_title, 1, watched, max)
        } else {
            activity.getString(R.string.pp_ad_bar_used_up)
        }
        button.text = if (enabled) activity.getString(R.string.pp_ad_bar_unlock) else activity.getString(R.string.pp_ad_bar_come_back)
        title.isEnabled = enabled
        button.isEnabled = enabled
        button.isClickable = enabled
        if (enabled) {
            // The listener captures this status, so a later status assignment calls updateAdBar
            // again to rebind it.
            button.setOnClickListener { showAdAndUnlock(adStatus) }
            return
        }
        button.setOnClickListener(null)
    }

    private fun showAdAndUnlock(adStatus: AdStatus) {
        UnlockClickListener(this, adStatus).onClick(this)
    }

    /**
     * Checks run in a fixed order: activity coin offer first, then incentive product, then a
     * subscription with an offer. Anything else uses the constructor's orderFrom. A product that
     * matches several checks gets the first.
     */
    override fun getOrderFrom(product: PaywallProductInfo): OrderFrom {
        if (product is PaywallProductInfo.ActivityOffersCoin) {
            return OrderFrom.FirstRecharge
        }
        if (product.isIncentiveProduct()) {
            return OrderFrom.LowestInsert
        }
        if (product is PaywallProductInfo.Subscription && product.hasOffer()) {
            return OrderFrom.VipRecharge
        }
        return orderFrom
    }

    /**
     * Same order of checks as getOrderFrom, but the fallback is always OrderSource.Paywall rather
     * than a constructor value.
     */
    fun getOrderSource(product: PaywallProductInfo): OrderSource {
        if (product is PaywallProductInfo.ActivityOffersCoin) {
            return OrderSource.FirstRecharge
        }
        if (product.isIncentiveProduct()) {
            return OrderSource.LowestInsert
        }
        if (product is PaywallProductInfo.Subscription && product.hasOffer()) {
            return OrderSource.VipRecharge
        }
        return OrderSource.Paywall
    }

    override fun getPaymentFailurePrompt(
        product: PaywallProductInfo,
        method: PaymentMethod,
        error: PaymentError,
    ): Int = super.getPaymentFailurePrompt(product, method, error)

    /**
     * Null while the paywall is hidden or the activity is finishing or destroyed, so host code has
     * no context to show UI in then.
     */
    override val paywallContext: Context?
        get() {
            if (visibility == VISIBLE && !activity.isFinishing && !activity.isDestroyed) {
                return context
            }
            return null
        }

    override val paywallViewModel: PaywallViewModel
        get() = viewModel

    override val reportEntrance: ReportEntrance
        get() = entrance

    /**
     * Only the first two UnlockType ordinals are handled, and any other one throws. The price
     * field always shows the constructor's coinBalance. A null coin or voucher count leaves the
     * previous text in place.
     */
    private fun updateCoinInfo(coins: Int?, vouchers: Int?) {
        val unitText = when (unlockType.ordinal) {
            0 -> activity.getString(R.string.pp_unit_coins_vouchers)
            1 -> activity.getString(R.string.pp_unit_coins)
            else -> throw NoWhenBranchMatchedException()
        }
        binding.tvPrice.text = coinBalance.toString()
        binding.tvPriceUnit.text = unitText
        if (coins != null) {
            binding.layoutBalance.tvCoinBalance.text = coins.toString()
        }
        if (vouchers != null) {
            binding.layoutBalance.tvVoucherBalance.text = vouchers.toString()
        }
    }

    /**
     * Same order as doBack: dismiss dialogs, start the hide animation, then run the success
     * callback without waiting for the slide.
     */
    fun invokeAdUnlockSuccess() {
        Logger.d(TAG, 12, "invokeAdUnlockSuccess", false)
        dataLoadingDialog?.dismiss()
        paymentLoadingDialog?.dismiss()
        visibility = GONE
        onAdUnlockSuccess?.invoke()
    }

    fun invokeVipUnlockSuccess() {
        Logger.d(TAG, 12, "invokeVipUnlockSuccess", false)
        dataLoadingDialog?.dismiss()
        paymentLoadingDialog?.dismiss()
        visibility = GONE
        onVipUnlockSuccess?.invoke()
    }

    override val isAutoUnlock: Boolean?
        get() = adapter?.autoRenew

    /**
     * The first attach does the full setup. Later attaches, for example after the view moves to
     * another parent, only re-add the observers that detach removed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.d(TAG, 12, "onAttachedToWindow,isInitialized=$initialized,visibility=$visibility,parent=$parent", false)
        if (!initialized) {
            performInitialization()
        } else {
            observerBindings.forEach { it.first() }
        }
        // Posting reapplies GONE through the base setter after the current attach pass. No hide
        // animation runs for a view that was added while hidden.
        if (visibility == GONE && parent != null) {
            post { setVisibilityInternal(GONE) }
        }
    }

    /**
     * The guard covers direct calls too. initialized is set only at the very end, after loading
     * starts and the back callback and root click are wired.
     */
    private fun performInitialization() {
        if (initialized) return
        Logger.d(TAG, 12, "performInitialization", false)
        val layoutParams = rootBinding.paywallContent.root.layoutParams
        layoutParams.height = contentHeight
        rootBinding.paywallContent.root.layoutParams = layoutParams
        if (adapter == null) {
            adapter = ProductListAdapter(
                entrance,
                orderFrom,
                emptyList(),
                ArrayList(),
                emptyList(),
                { product, position -> startPayment(product, position) },
                false,
                { adBarContext }
            )
            binding.recyclerView.adapter = adapter
            val manager = GridLayoutManager(context, 2)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Item view type 1 takes one of the two columns, so two such cards sit side by
                // side. Every other type spans the full row.
                override fun getSpanSize(position: Int): Int = if (adapter?.getItemViewType(position) == 1) 1 else 2
            }
            binding.recyclerView.layoutManager = manager
        }
        updateCoinInfo(null, null)
        updateAdBar()
        // The local copy lets the observer lambdas use a non-null adapter even though the field is
        // a nullable var.
        val adapter = adapter
        if (adapter != null) {
            bindObserver(viewModel.productsData, Observer { refreshProducts(adapter) })
            bindObserver(viewModel.offerProductsData, Observer { adapter.setOfferProducts(it.orEmpty()) })
            bindObserver(viewModel.walletBalanceData, Observer { balance -> updateCoinInfo(balance?.first, balance?.second) })
            // The data-loading dialog closes once fetching reports false. A true value leaves it
            // as it is.
            bindObserver(viewModel.fetchingData, Observer { if (!it) dataLoadingDialog?.dismiss() })
            bindObserver(viewModel.loadingData, Observer { adapter.autoRenew = it })
            // Error events are string resource ids, each shown as a toast while the activity's
            // lifecycle scope is active.
            adJob = activity.lifecycleScope.launch {
                viewModel.errorEventsFlow.collect { ToastUtil.show(context, context.getString(it)) }
            }
        }
        viewModel.loadPaywall(entrance)
        viewModel.queryProducts(dramaId)
        // When attached while already visible, no show animation runs, so the back callback is
        // registered here instead.
        if (visibility == VISIBLE) {
            registerBackCallback()
        }
        if (canShowDialog()) {
            showDataLoading()
        }
        // A tap on the overlay root takes the same path as a back press, including the exit
        // overlay and the close report.
        rootBinding.root.setOnClickListener { handleBackPressed() }
        initialized = true
    }

    /**
     * Besides the job and observer cleanup, detach closes both dialogs and stops the adapter's
     * countdowns. It also tells any visibility listener the paywall is hidden, even if it was
     * already GONE.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.d(TAG, 12, "onDetachedFromWindow,visibility=$visibility", false)
        removeBackCallback()
        dataLoadingDialog?.dismiss()
        paymentLoadingDialog?.dismiss()
        adapter?.cancelCountdowns()
        ServiceLocator.get(PaywallVisibilityListener::class.java)?.onPaywallHidden()
        // Jobs run in the activity's scope, so they are cancelled here or they would keep
        // collecting after the view is gone; LiveData observers are removed here and added again
        // on the next attach.
        loadJob?.cancel()
        adJob?.cancel()
        observerBindings.forEach { it.second() }
    }

    override fun onPaymentCancelExtra() {}

    override fun onPaymentFailExtra(
        error: PaymentError,
        message: String,
        method: PaymentMethod,
        product: PaywallProductInfo,
    ) {
        super.onPaymentFailExtra(error, message, method, product)
    }

    /**
     * A purchased activity coin offer has its row removed at the given position before the
     * caller's success callback runs.
     */
    override fun onPaymentSuccessExtra(product: PaywallProductInfo, unlocked: Boolean, position: Int) {
        if (product is PaywallProductInfo.ActivityOffersCoin) {
            adapter?.removeOffer(position)
        }
        onPaymentSuccess?.invoke(product, unlocked)
    }

    /**
     * After the host's retry handling, the whole payment flow starts again, so a product with
     * several methods shows the picker again.
     */
    override fun onRetryPayment(product: PaywallProductInfo, position: Int) {
        super.onRetryPayment(product, position)
        startPayment(product, position)
    }

    /**
     * onRemoved runs before the view leaves its parent. Without a ViewGroup parent, nothing is
     * called and false is returned.
     */
    fun removeSelf(): Boolean {
        if (parent is ViewGroup) {
            onRemoved?.invoke()
            (parent as ViewGroup).removeView(this)
            return true
        }
        return false
    }

    /**
     * Always posts to the main looper, even from the main thread, so the action runs after the
     * current message.
     */
    override fun runOnUiThread(action: () -> Unit) {
        mainHandler.post { action() }
    }

    fun setOnDismissListener(listener: (() -> Unit)?) {
        onDismissListener = listener
    }

    /**
     * During an animation the value goes straight to the base class. An unchanged value is
     * ignored. VISIBLE animates in. INVISIBLE and GONE both reset the report state and animate
     * out, ending as GONE.
     */
    override fun setVisibility(visibility: Int) {
        if (animating) {
            Logger.d(TAG, 12, "setVisibility,isAnimating=true,visibility=$visibility,return", false)
            super.setVisibility(visibility)
            return
        }
        if (getVisibility() == visibility) {
            Logger.d(TAG, 12, "setVisibility,visibility equal,visibility=$visibility,return", false)
            return
        }
        when (visibility) {
            VISIBLE -> showWithAnimation()
            INVISIBLE, GONE -> {
                Logger.d(TAG, 12, "setVisibility GONE", false)
                productsInitialized = false
                adapter?.let {
                    it.reportedKeys?.clear()
                    it.reportedKeys = ArrayList()
                }
                hideWithAnimation()
            }
            else -> super.setVisibility(visibility)
        }
    }

    /**
     * Runs only from the visible, idle state. The back callback is removed before the slide, so
     * back presses during the animation reach the activity.
     */
    private fun hideWithAnimation() {
        Logger.d(TAG, 12, "hideWithAnimation, isAnimating=$animating,visibility=$visibility", false)
        if (animating || visibility != VISIBLE) return
        animating = true
        ServiceLocator.get(PaywallVisibilityListener::class.java)?.onPaywallHidden()
        // The content's measured height is used when known, else contentHeight, so the sheet
        // slides fully below its own bottom edge.
        val height = (if (binding.root.height > 0) binding.root.height else contentHeight).toFloat()
        removeBackCallback()
        binding.root.animate()
            .translationY(height)
            .alpha(0f)
            .setDuration(ANIM_DURATION)
            .setInterpolator(AccelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                // animating is cleared before the internal GONE, so any visibility change made
                // from the dismiss listener is handled as a normal change.
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    setVisibilityInternal(GONE)
                    onDismissListener?.invoke()
                }
            })
            .start()
    }

    /**
     * Runs only when idle and not visible. The base setter makes the view visible before the
     * animation so the slide can be seen, and the wallet balance reloads on every show.
     */
    private fun showWithAnimation() {
        Logger.d(TAG, 12, "showWithAnimation, isAnimating=$animating,visibility=$visibility", false)
        if (animating || visibility == VISIBLE) return
        animating = true
        ServiceLocator.get(PaywallVisibilityListener::class.java)?.onPaywallShown()
        super.setVisibility(VISIBLE)
        registerBackCallback()
        binding.root.alpha = 0f
        viewModel.loadWalletBalance()
        val height = (if (binding.root.height > 0) binding.root.height else contentHeight).toFloat()
        // 内容区与广告栏一起从底部滑入
        val views = listOfNotNull(binding.root, adBarView).filter { it.visibility == VISIBLE }
        views.forEach { view ->
            view.translationY = height
            view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .setInterpolator(DecelerateInterpolator())
        }
        // The listener goes on the content's animator before any start call, so the content's end
        // of animation is the one that reaches ShowAnimationListener.
        binding.root.animate().setListener(ShowAnimationListener(this))
        views.forEach { it.animate().start() }
    }

    override fun shouldRefreshProductsOnSuccess(): Boolean = true

    override fun shouldShowSuccessToast(): Boolean = false

    /**
     * Also updates the adapter so later product reports use the new entrance.
     */
    fun updateReportEntrance(entrance: ReportEntrance) {
        this.entrance = entrance
        adapter?.entrance = entrance
    }

    private class PaymentLoadingCallback(
        private val viewRef: WeakReference<PaywallView>,
        paymentMethod: PaymentMethod,
    ) : OrderManager.PaymentLoadingListener {

        /**
         * Returns null when the view was collected or is not visible, so loading requests for a
         * hidden paywall are dropped.
         */
        private fun getView(): PaywallView? {
            val view = viewRef.get()
            if (view == null || view.visibility != VISIBLE) {
                Logger.d(TAG, 12, "PaymentLoadingCallbackImpl getView,view=$view,visibility=${view?.visibility}", false)
                return null
            }
            return view
        }

        /**
         * Showing goes through showPaymentLoading, which still checks that a dialog can be shown.
         * Hiding only dismisses the existing dialog.
         */
        override fun showLoading(show: Boolean, cancelable: Boolean) {
            val view = getView() ?: return
            Logger.d(TAG, 12, "PaymentLoadingCallbackImpl showLoading show=$show", false)
            if (show) {
                view.showPaymentLoading(cancelable)
            } else {
                view.paymentLoadingDialog?.dismiss()
            }
        }
    }

    /**
     * Tracks whether a reward was earned during one ad, and decides on dismissal whether the
     * unlock callback runs.
     */
    class AdCallback(private val view: PaywallView) : RewardedAdListener {
        private var earned = false

        override fun onAdShowedFull() {}
        override fun onAdClicked() {}
        override fun onAdImpression() {}

        /**
         * A failed show leaves the paywall visible and only shows a toast.
         */
        override fun onAdFailedToShow(code: Int, errorMsg: String) {
            Logger.d(TAG, 12, "showAdAndUnlock: sdk callback failed, staying visible", false)
            ToastUtil.show(view.context, view.context.getString(R.string.pp_ad_failed))
        }

        override fun onEarned(rewardType: String?, rewardAmount: Int) {
            earned = true
        }

        /**
         * The unlock callback runs only if onEarned came before dismissal. This path calls the
         * callback directly, without the dialog and hide steps of invokeAdUnlockSuccess.
         */
        override fun onAdDismissed() {
            if (earned) {
                Logger.d(TAG, 12, "Action:AD unLock: unLock success,close payWallView and callback onAdUnlockSuccess", false)
                view.onAdUnlockSuccess?.invoke()
            } else {
                Logger.d(TAG, 12, "showAdAndUnlock: no onEarned when dismissed, staying visible", false)
            }
        }
    }
}
