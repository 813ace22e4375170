/*
 * Unauthenticated failure of an UnlockTask unlock. It records "fail" before showing the error
 * toast.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase

internal class UnlockTaskAuthHandler(
    private val task: UnlockTask,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        task.reportUnlockEvent("fail", walletBalanceInfo)
        UnlockTask.log("Action:unLock:start unlock error,onUnAuthenticated error,show error Toast")
        task.showErrorToast()
    }
}
