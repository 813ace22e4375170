/*
 * Receives the pay wall's purchase result. A failed purchase does nothing. A coin recharge starts
 * a chapter unlock request tied to the activity lifecycle, and every other product type is treated
 * as a VIP purchase that finishes the task at once.
 */
package paywall2

import androidx.lifecycle.LifecycleOwner
import appcontext.AppContextHolder
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.NetworkRxUtils
import lifecyclescope.LifecycleScope
import app.login.impl.LoginService
import payment.ProductType2
import locator.ServiceLocator
import valvora.provider.UnlockRequestFactory
import stats.UnlockStats

internal class PaymentSuccessHandler(
    private val task: PayWallTask
) : Function2<PaywallProductInfo, Boolean, Unit> {
    private fun invokePaymentSuccess(product: PaywallProductInfo, isSuccess: Boolean) {
        if (isSuccess) {
            if (product.productType == ProductType2.RECHARGE) {
                PayWallTask.logInfo("Action:onPaymentSuccess:isPayCoin,unLock")
                val liveActivity = task.getProcessContext().liveActivity()
                // Without a live activity there is no lifecycle to scope the request to, so the
                // purchase is not followed by an unlock.
                if (liveActivity == null) return

                // The balance is captured before the unlock, so the handlers report the pre-unlock
                // wallet.
                val walletBalanceInfo = UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo?.copy()

                try {
                    // Every outcome handler, and the catch below, calls UnlockStats.hideLoading to
                    // clear this indicator.
                    UnlockStats.showLoading()
                    PayWallTask.logInfo("Action:unLock:start unLock")
                    val unLockRequest = UnlockRequestFactory.create(task.getProcessContext().owner.dramaId, task.getProcessContext().owner.chapterId)
                    // The result goes to PayWallUnlockResultHandler, an error with a code to
                    // PayWallTaskCallback, and an unauthenticated failure to PayWallUnAuthHandler.
                    NetworkRxUtils.observeResult(
                        NetworkRxUtils.unwrapped(unLockRequest),
                        LifecycleScope.from((liveActivity as LifecycleOwner).lifecycle),
                        PayWallUnlockResultHandler(task, walletBalanceInfo),
                        PayWallTaskCallback(task, walletBalanceInfo),
                        PayWallUnAuthHandler(task, walletBalanceInfo)
                    )
                } catch (e: Throwable) {
                    // This catch covers only synchronous throws while building or subscribing;
                    // asynchronous failures reach the handlers instead.
                    PayWallTask.logInfo("Action:unLock: unLock Exception,maintain payWallView open state,show error toast")
                    task.recordEvent("fail", walletBalanceInfo)
                    task.showErrorToast()
                }
            } else {
                PayWallTask.logInfo("Action:onPaymentSuccess:isVip,close payWallView and show success toast and update profile and callback TaskResultCode.SUCCESS_VIP")
                PayWallTask.showToast(AppContextHolder.application.getString(R.string.vip_upgrade_success))
                ServiceLocator.get<LoginService>()?.loadUserInfoFlow(null)
                // Code 5 is the one the log line calls SUCCESS_VIP, the same code
                // VipUnlockSuccessHandler uses.
                task.finishWithCode(5)
            }
        }
    }
    override operator fun invoke(product: PaywallProductInfo, isSuccess: Boolean) = invokePaymentSuccess(product, isSuccess)
}
