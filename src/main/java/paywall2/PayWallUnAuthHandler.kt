/*
 * Unauthenticated failure for PayWallTask's unlock. It logs, records "fail", then re-shows the
 * wall with the error toast.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase

internal class PayWallUnAuthHandler(
    private val task: PayWallTask,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        PayWallTask.logInfo("Action:unLock: unLock error onUnAuthenticated fail,maintain payWallView open state,show error toast")
        task.recordEvent("fail", walletBalanceInfo)
        task.showErrorToast()
    }
}
