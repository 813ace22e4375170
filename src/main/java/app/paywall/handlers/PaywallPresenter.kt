/*
 * Shows the first-recharge offer as a full-screen dialog that cannot be cancelled, and acts as the
 * PaywallHost that the shared purchase handlers call back into. onCreate fills the views from the
 * ActivityOffersCoin, wires the recharge and close buttons, and starts a countdown whose expiry
 * runs PaywallDismissAction. onPaymentSuccessExtra clears paymentPending, closes the dialog, and
 * then hands the product to onPaymentSuccess; a cancel only clears paymentPending. The dismissed
 * flag makes closePaywall run once, whichever path closes the dialog first. The nested
 * PaymentCallback shows the waiting dialog over the popup through a weak reference.
 */
package app.paywall.handlers

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.countdown.CountdownView
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.ReportEntrance
import app.paywall.ads.AdSdkBridge
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import dialog.LoadingDialog
import dialogs.DialogUtils
import locator.ServiceLocator
import paywall.PaywallViewModel
import services.FirstRechargePendantService
import java.lang.ref.WeakReference

/**
 * The first-recharge (activity offer) popup: the offer's coins, bonus, price and countdown, a
 * recharge button (RechargeClickListener: method picker or Play purchase tagged FirstRecharge) and
 * a close button (PopupCloseClickListener). Closing it without buying hands on to [onAdWindowReady].
 */
class PaywallPresenter(
    val activity: FragmentActivity,
    override val dramaId: String?,
    offerData: PaywallProductInfo.ActivityOffersCoin,
    entryType: Mode,
    val playerOpen: FirstRechargePendantService.Scene,
    val soldOut: Boolean,
    val onPaymentSuccess: ((PaywallProductInfo, Boolean) -> Unit)?,
    onAdWindowReady: (() -> Unit)?,
) : Dialog(activity, R.style.FullScreenDialog), PaywallHost {

    /**
     * Mode is the caller's entry type. Type and PaywallAction repeat its constant names, so
     * valueOf can map one enum onto another.
     */
    enum class Mode { PaywallActivate, PaywallQuery }
    enum class Type { PaywallActivate, PaywallQuery }
    enum class PaywallAction { PaywallActivate, PaywallQuery }

    val product: PaywallProductInfo.ActivityOffersCoin = offerData
    /**
     * Maps by name, so PaywallQuery gives Type.PaywallQuery. A Mode constant with no same-named
     * Type would throw IllegalArgumentException during construction.
     */
    val type: Type = Type.valueOf(entryType.name)
    @JvmField val action: PaywallAction = PaywallAction.valueOf(entryType.name)
    val entrance: ReportEntrance = ReportEntrance.Paywall
    val orderFrom: OrderFrom = OrderFrom.FirstRecharge
    /**
     * Built on first use from the activity's ViewModelProvider, so the popup shares the activity's
     * PaywallViewModel.
     */
    val viewModelLazy: Lazy<PaywallViewModel> = lazy { ViewModelProvider(activity).get(PaywallViewModel::class.java) }

    /**
     * Cleared on both success and cancel.
     */
    var paymentPending = false
    @JvmField var dismissing = false
    /**
     * Set by the first closePaywall call; every later call returns at once.
     */
    @JvmField var dismissed = false
    /**
     * Starts as onAdWindowReady and can be replaced by callers.
     */
    var onClose: (() -> Unit)? = onAdWindowReady
    @JvmField var onActivate: (() -> Unit)? = null
    var onActivateClose: (() -> Unit)? = null

    private var countdown: CountdownView? = null
    private var loadingDialog: LoadingDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Null while the dialog is not showing, so nothing gets a context from a hidden or dismissed
     * popup.
     */
    override val paywallContext: Context? get() = if (isShowing) context else null
    override val paywallViewModel: PaywallViewModel get() = viewModelLazy.value
    override val reportEntrance: ReportEntrance get() = entrance
    override val isAutoUnlock: Boolean? get() = true

    /**
     * Every product bought here is tagged FirstRecharge, whatever product is passed in.
     */
    override fun getOrderFrom(product: PaywallProductInfo): OrderFrom = orderFrom
    /**
     * Always posts, even when already on the main thread, so the action runs after the current
     * message rather than at once.
     */
    override fun runOnUiThread(action: () -> Unit) {
        mainHandler.post { action() }
    }
    override fun shouldShowSuccessToast(): Boolean = true
    override fun shouldRefreshProductsOnSuccess(): Boolean = true

    /**
     * closePaywall runs before onPaymentSuccess, so the callback finds the popup already
     * dismissed; callbackSuc is passed through unchanged.
     */
    override fun onPaymentSuccessExtra(product: PaywallProductInfo, callbackSuc: Boolean, attemptNo: Int) {
        paymentPending = false
        closePaywall()
        onPaymentSuccess?.invoke(product, callbackSuc)
    }

    override fun onPaymentCancelExtra() {
        paymentPending = false
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_first_recharge, null, false)
        setContentView(view)
        DialogUtils.setup(this)
        // Back and outside taps do not close it. It ends only through the close button, the
        // countdown or a purchase.
        setCancelable(false)
        // When title is null, name is shown instead.
        view.findViewById<TextView>(R.id.tvTitle).text = product.title ?: product.name
        view.findViewById<TextView>(R.id.tvCoins).text = product.coins.toString()
        // A bonus of 500 shows "+500"; no bonus leaves the text empty.
        view.findViewById<TextView>(R.id.tvOfferText).text = product.findBonus()?.let { "+$it" } ?: ""
        view.findViewById<TextView>(R.id.tvPrice).text = product.storePrice.formatted
        view.findViewById<TextView>(R.id.btnSubscribe).setOnClickListener(RechargeClickListener(this, 0))
        view.findViewById<android.view.View>(R.id.btnClose).setOnClickListener(PopupCloseClickListener(this, 0))
        // The view is kept so closePaywall can cancel it. Its expiry runs PaywallDismissAction
        // with this presenter.
        countdown = CountdownView(
            view.findViewById(R.id.tvHour), view.findViewById(R.id.tvMin), view.findViewById(R.id.tvSecond),
            product.remainingMs, { PaywallDismissAction(this).invoke() },
        ).also { it.start2() }
        // Tracked from onCreate, which a Dialog runs once, so repeated show calls do not report it
        // again.
        trackEvent("pop_up_show", null)
    }

    override fun show() {
        // When DialogUtils.isShowable rejects the dialog, show returns without showing anything.
        if (!DialogUtils.isShowable(this)) return
        super.show()
    }

    /** Closes the popup once; the countdown stops with it. */
    fun closePaywall() {
        if (dismissed) return
        dismissed = true
        countdown?.cancel()
        countdown = null
        // Any exception thrown by dismiss is swallowed, so closing never throws to the caller.
        runCatching { dismiss() }
    }

    /** pop_up_show / pop_up_click of the first-recharge popup, through the paywall event sink. */
    fun trackEvent(eventName: String, clickedContent: String?) {
        // A click report carries pop_up_type "first_recharge", order_from set to
        // OrderFrom.FirstRecharge's value, and clicked_content. pop_up_show has no
        // clicked_content.
        val params = mutableMapOf<String, Any?>("pop_up_type" to "first_recharge", "order_from" to orderFrom.value)
        if (clickedContent != null) params["clicked_content"] = clickedContent
        // When no AdSdkBridge is registered, the event is dropped.
        ServiceLocator.get(AdSdkBridge::class.java)?.onEvent(eventName, "", params)
    }

    /** The purchase's loading screen, shown over the popup while it is open. */
    class PaymentCallback(private val ref: WeakReference<PaywallPresenter>) : OrderManager.PaymentLoadingListener {
        override fun showLoading(show: Boolean, closeIsShow: Boolean) {
            val presenter = ref.get() ?: return
            if (show) {
                // A request to show the loading dialog while the popup is closed is ignored.
                if (!presenter.isShowing) return
                // Created once and then reused; later calls only update whether it can be
                // cancelled and show it again.
                if (presenter.loadingDialog == null) {
                    presenter.loadingDialog = LoadingDialog(presenter.activity, presenter.activity.getString(R.string.s_waiting))
                }
                presenter.loadingDialog?.updateCancelable(closeIsShow)
                presenter.loadingDialog?.show()
            } else {
                // Hiding still works after the popup has closed, so a loading dialog shown earlier
                // is taken down.
                presenter.loadingDialog?.dismiss()
            }
        }
    }
}
