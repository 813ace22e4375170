package paywall2

import android.view.View
import appcontext.AppContextHolder
import com.white.light.valvora.login.model.ProfileBase
import app.log.Logger3
import flow.node.ProcessContext
import toast.ToastUtil
import unlockscope.HostScope
import unnamed.UnlockStats
import app.di.providers.WalletEventReporter

/**
 * Shared logging, event reporting and error toast for paywall handlers; processContext must be set
 * before recordEvent or processKey is called.
 */
internal class PayWallHelper {
    var payView: View? = null

    lateinit var processContext: ProcessContext<HostScope>
    companion object {
        fun log(msg: String) {
            Logger3.log("PayWallTask", 12, msg, false)
        }

        fun showToast(msg: String) {
            // Falls back from the holder instance to the application, and throws if neither is
            // available, so the toast never runs without a context.
            val appContext = AppContextHolder.instance?.applicationContext
                ?: AppContextHolder.application
                ?: error("ContextProvider not initialized. Call AppContext.init() first.")
            ToastUtil.show(appContext, msg)
        }
    }

    /**
     * Concatenates with an empty string to turn the activity id into a String key.
     */
    fun processKey(): String = "" + processContext.owner.activityId

    fun recordEvent(type: String, walletBalanceInfo : ProfileBase.WalletBalanceInfo?) {
        WalletEventReporter.report(
            processContext.owner.activityId,
            processContext.owner.unlockType,
            type,
            walletBalanceInfo
        )
    }

    fun showErrorToast(){
        // Makes the paywall visible again so the user can retry after a failed unlock, then clears
        // the loading indicator.
        payView?.visibility = View.VISIBLE
        val msg = AppContextHolder.application.getString(2131886540)
        showToast(msg)
        UnlockStats.hideLoading()
    }
}
