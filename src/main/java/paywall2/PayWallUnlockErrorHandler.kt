/*
 * Error-code failure for PayWallHelper's unlock. The "fail" event is recorded for every code
 * before the branch.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase

internal class PayWallUnlockErrorHandler(
    private val helper: PayWallHelper,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function2<Throwable, Int?, Unit> {
    override fun invoke(exception: Throwable, errorCode: Int?) {
        helper.recordEvent("fail", walletBalanceInfo)
        val code = errorCode
        // 921005: wallet balance not enough
        if (code == 921005) {
            PayWallHelper.log(
                "Action:unLock: unLock error,wallet not enough,maintain payWallView open state,show error toast"
            )
            // Leaves the subscription wall on screen and hides loading.
            helper.showErrorToast()
        } else {
            // Any other code, including null, is only logged here.
            PayWallHelper.log("Action:unLock: unLock error,wallet is enough,open unLockView")
        }
    }
}
