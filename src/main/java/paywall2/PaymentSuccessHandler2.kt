/*
 * Reacts to a finished purchase and ignores failed ones. A RECHARGE product sends an unlock
 * request for the owner's drama and chapter. The result goes to UnlockResultCallback with kind 1,
 * or to the paywall error or unauthorized handler. Any other product type is treated as a VIP
 * upgrade: it shows a success toast, reloads user info and completes the flow with code 5. The
 * wallet snapshot taken before the request is handed to every handler, so results can be reported
 * against the pre-unlock balance.
 */
package paywall2

import stats.UnlockStats
import androidx.lifecycle.LifecycleOwner
import appcontext.AppContextHolder as AppContext
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.observeResult
import com.white.light.valvora.network.NetworkRxUtils
import flow.node.FlowState
import app.paywall.handlers.UnlockResultCallback
import app.login.impl.LoginService
import payment.ProductType2
import scope.LifecycleScope
import toast.ToastUtil
import locator.ServiceLocator
import valvora.provider.UnlockRequestFactory

internal class PaymentSuccessHandler2(private val task: PayWallHelper) : Function2<PaywallProductInfo, Boolean, Unit> {
    override fun invoke(product: PaywallProductInfo, success: Boolean) {
        if (!success) return
        when (product.productType) {
            ProductType2.RECHARGE -> {
                PayWallHelper.log("Action:onPaymentSuccess:isPayCoin,unLock")
                // Stays null when no wallet balance is cached, and the handlers then receive null
                // as the snapshot.
                var profileBalanceInfo: ProfileBase.WalletBalanceInfo? = null
                // With no live activity the whole recharge path is skipped: no request, no event
                // and no toast.
                task.processContext.liveActivity()?.let {
                    UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo
                        ?.apply {
                            // The snapshot is a copy, so later updates to the cached wallet do not
                            // alter the value the handlers compare against.
                            profileBalanceInfo = this.copy()
                        }
                    // runCatching only covers exceptions thrown while the request is built and
                    // subscribed. Results delivered later through observeResult go to the three
                    // handlers instead.
                    runCatching {
                        UnlockStats.prepare()
                        PayWallHelper.log("Action:unLock:start unLock")
                        UnlockRequestFactory
                            .create(task.processContext.owner.dramaId, task.processContext.owner.chapterId)
                            .let(NetworkRxUtils::unwrapped)
                            .observeResult(LifecycleScope((it as LifecycleOwner).lifecycle),
                                { UnlockResultCallback(1, task, profileBalanceInfo)(it) },
                                PayWallUnlockErrorHandler(task, profileBalanceInfo),
                                PayWallUnAuthFailHandler(task, profileBalanceInfo))
                    }.getOrElse {
                        // On such an exception the task records a "fail" event with the snapshot
                        // and shows the error toast.
                        PayWallHelper.log("Action:unLock: unLock Exception,maintain payWallView open state,show error toast")
                        task.recordEvent("fail",profileBalanceInfo)
                        task.showErrorToast()
                    }
                }
            } else ->{
                                    PayWallHelper.log("Action:onPaymentSuccess:isVip,close payWallView and show success toast and update profile and callback TaskResultCode.SUCCESS_VIP")
                             ToastUtil.show(AppContext.context, AppContext.application.getString(R.string.vip_upgrade_success))

                ServiceLocator.get(LoginService::class.java)?.loadUserInfoFlow(null)
                // Completion code 5 marks the VIP path. The profile reload above is only started
                // here, not awaited.
                task.processContext.globalCallback(FlowState.Completed(5))
            }
        }
    }
}
