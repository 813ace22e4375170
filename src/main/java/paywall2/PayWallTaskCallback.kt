/*
 * Handles an unlock request that failed with an error code after a recharge. It records a "fail"
 * event first, then either keeps the wall open with a toast or tears the wall down.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase
import app.login.impl.LoginService
import viewattach.DefaultAdRequest as ProfileRefreshCallback
import locator.ServiceLocator

internal class PayWallTaskCallback(
    private val task: PayWallTask,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function2<Throwable, Int?, Unit> {
    override fun invoke(exception: Throwable, errorCode: Int?) {
        task.recordEvent("fail", walletBalanceInfo)
        val errorInfo = errorCode
        // 921005: wallet balance not enough
        if (errorInfo == 921005) {
            PayWallTask.logInfo("Action:unLock: unLock error,wallet not enough,maintain payWallView open state,show error toast")
            task.showErrorToast()
        } else {
            PayWallTask.logInfo("Action:unLock: unLock error,wallet is enough,open unLockView")
            // This path passes 1 to complete but sends no global FlowState, unlike finishWithCode.
            val budgetType = 1
            ServiceLocator.get<LoginService>()?.fetchProfileWallet(null, ProfileRefreshCallback())
            task.removePayWallView()
            // Nulled after removal so the next execute rebuilds the wall.
            task.payView = null
            task.complete(budgetType)
        }
    }
}
