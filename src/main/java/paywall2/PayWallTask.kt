/*
 * A flow Node that, on execute, builds the coin-and-voucher pay wall, attaches it to the player
 * container and starts a timeout watch, both keyed by getOnlyId(). Each outcome callback handed to
 * the factory holds this task and ends it through finishWithCode, removePayWallView or complete.
 * payView is the shared state: while it is non-null, execute builds nothing new, so every exit
 * path nulls it after removal. A full finish first calls complete(0) and then sends
 * FlowState.Completed(code) through the global callback.
 */
package paywall2

import android.view.View
import androidx.fragment.app.FragmentActivity
import appcontext.AppContextHolder
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import app.log.Logger3
import app.login.impl.LoginService
import app.payment.OrderFrom
import viewattach.PayWallTimerRegistry
import viewattach.PayWallViewRegistry
import viewattach.DefaultAdRequest as ProfileRefreshCallback
import core.PayMode
import core.PaywallViewFactory
import locator.ServiceLocator
import flow.node.FlowState
import flow.node.Node
import stats.UnlockStats
import toast.ToastUtil
import host.HostScope
import app.di.providers.WalletEventReporter

internal class PayWallTask(
    nodeName : String,
) : Node<HostScope>(nodeName) {
    /**
     * Non-null means a wall exists for this task. The handlers read and clear it, and
     * PayWallTaskCallback assigns it directly.
     */
    var payView: View? = null

    companion object {
        fun logInfo(msg: String) {
            Logger3.log("PayWallTask", 12, msg, false)
        }
        fun showToast(msg: String) {
            val appContext = AppContextHolder.dramaApplication?.applicationContext
                ?: AppContextHolder.application
                ?: error("ContextProvider not initialized. Call AppContext.init() first.")
            ToastUtil.show(appContext, msg)
        }
    }

    override fun execute() {
        block()
        // A second execute while a wall exists, or one with no live activity, adds nothing.
        if (payView == null && getProcessContext().liveActivity() != null) {
            getProcessContext().liveActivity()?.let {
                // If ServiceLocator has no PaywallViewFactory, payView stays null and the attach
                // block below is skipped.
                payView =
                    ServiceLocator.get<PaywallViewFactory>()?.createPaywallView(
                        it as FragmentActivity,
                        getProcessContext().owner.dramaId,
                        getProcessContext().owner.cost,
                        unlockType = PayMode.COIN_AND_VOUCHER,
                        orderFrom = OrderFrom.Paywall,
                        onPaymentSuccess = PaymentSuccessHandler(this),
                        onSkip = PayWallSkipHandler(this),
                        onAdUnlockSuccess = AdManager(this),
                        onCancel = PayWallCancelHandler(this),
                        onDismissed = PayWallDismissHandler(this),
                        onBack = BundleArgs(this),
                        coverUrl = getProcessContext().owner.coverUrl,
                        chapterId = getProcessContext().owner.chapterId,
                        adBarContext = getProcessContext().owner.adStatus,
                        onRemoved = PayWallRemovedHandler(this),
                        onVipUnlockSuccess = VipUnlockSuccessHandler(this),
                        extraParams = getProcessContext().owner.extras,
                    )
            }
            getProcessContext().attachedContainer()?.let { container ->
                payView?.let {
                    PayWallViewRegistry.addToPlayer(container, it, getOnlyId())
                    // The timer uses the same id as the view, so removePayWallView can detach both
                    // with one key.
                    PayWallTimerRegistry.watch(getOnlyId(), container, PayWallTimeoutHandler(this))
                    // Shown (slid in) after the view's own attach-time hide, which it posts.
                    it.post { it.visibility = View.VISIBLE }
                }
            }
        }
    }

    /**
     * chapterId 42 with nodeName "pay" gives "42pay". The key changes if either value changes
     * between attach and remove.
     */
    internal fun getOnlyId(): String = "${getProcessContext().owner.chapterId}${nodeName}"

    internal fun removePayWallView(){
        logInfo("Action: removePayWallView : onlyId = ${getOnlyId()}")
        // FlowState.Completed(104) is sent only when the view is still visible. A null or hidden
        // view is detached without this event.
        payView?.let { view -> if (view.visibility == View.VISIBLE) { getProcessContext().globalCallback(
            FlowState.Completed(
                104
            )
        ) } }
        PayWallViewRegistry.removeFromPlayer(getOnlyId())
        PayWallTimerRegistry.unwatch(getOnlyId())
    }

    fun finishWithCode(code : Int) {
        // Refreshes the wallet profile before teardown so later screens read fresh balances.
        ServiceLocator.get<LoginService>()?.fetchProfileWallet(null, ProfileRefreshCallback())
        removePayWallView()
        // Clearing payView lets a later execute build a fresh wall.
        payView = null
        complete(0)
        // When removePayWallView emits 104, it does so before this final code.
        getProcessContext().globalCallback(FlowState.Completed(code))
    }

    internal fun recordEvent(type: String, walletBalanceInfo: ProfileBase.WalletBalanceInfo?) {
        WalletEventReporter.report(
            getProcessContext().owner.chapterId,
            getProcessContext().owner.cost,
            type,
            walletBalanceInfo
        )
    }

    fun showErrorToast() {
        // Keeps the wall on screen for a retry and clears the loading state shown by
        // PaymentSuccessHandler.
        payView?.visibility = View.VISIBLE
        val msg = AppContextHolder.application.getString(R.string.pp_ad_failed)
        showToast(msg)
        UnlockStats.hideLoading()
    }
}
