/*
 * Builds the VIP subscription wall for the chapter in processContext and attaches it to the player
 * container under processKey(); it also reports wallet events and shows the error toast for
 * PayWallUnAuthFailHandler and PayWallUnlockErrorHandler. processContext is lateinit, so it must
 * be assigned before any instance method runs.
 */
package paywall2

import android.view.View
import androidx.fragment.app.FragmentActivity
import core.PaywallViewFactory
import locator.ServiceLocator
import viewattach.PayWallViewRegistry
import appcontext.AppContextHolder
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import app.log.Logger3
import flow.node.ProcessContext
import toast.ToastUtil
import host.HostScope
import stats.UnlockStats
import app.di.providers.WalletEventReporter

internal class PayWallHelper {
    /**
     * Set only by createPayWallView. It stays null when no factory is registered, and
     * showErrorToast then changes no view.
     */
    var payView: View? = null

    lateinit var processContext: ProcessContext<HostScope>
    companion object {
        fun log(msg: String) {
            Logger3.log("PayWallTask", 12, msg, false)
        }

        fun showToast(msg: String) {
            val appContext = AppContextHolder.dramaApplication?.applicationContext
                ?: AppContextHolder.application
                ?: error("ContextProvider not initialized. Call AppContext.init() first.")
            ToastUtil.show(appContext, msg)
        }
    }

    /**
     * The key is the bare chapter id: chapter 42 gives "42". It has no node-name suffix, unlike
     * PayWallTask.getOnlyId.
     */
    fun processKey(): String = "" + processContext.owner.chapterId

    fun recordEvent(type: String, walletBalanceInfo : ProfileBase.WalletBalanceInfo?) {
        WalletEventReporter.report(
            processContext.owner.chapterId,
            processContext.owner.cost,
            type,
            walletBalanceInfo
        )
    }

    /** The VIP subscription wall over the container; its purchase comes back to PaymentSuccessHandler2. */
    fun createPayWallView() {
        // With no live FragmentActivity, nothing is built and payView keeps its earlier value.
        val activity = processContext.liveActivity() as? FragmentActivity ?: return
        payView = ServiceLocator.get<PaywallViewFactory>()
            ?.createSubscriptionWall(activity, processContext.owner.dramaId, PaymentSuccessHandler2(this), null, null, null, null)
        // The view is attached only when both a container and a built view exist.
        processContext.attachedContainer()?.let { container -> payView?.let { PayWallViewRegistry.addToPlayer(container, it, processKey()) } }
    }

    fun showErrorToast(){
        // Re-shows the wall so the user can retry, then hides the loading indicator.
        payView?.visibility = View.VISIBLE
        val msg = AppContextHolder.application.getString(R.string.pp_ad_failed)
        showToast(msg)
        UnlockStats.hideLoading()
    }
}
