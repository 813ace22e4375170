/*
 * Unauthenticated failure for PayWallHelper's unlock. It records "fail" and keeps the wall visible
 * with an error toast.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase

internal class PayWallUnAuthFailHandler(
    private val helper: PayWallHelper,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        PayWallHelper.log(
            "Action:unLock: unLock error onUnAuthenticated fail,maintain payWallView open state,show error toast"
        )
        helper.recordEvent("fail", walletBalanceInfo)
        helper.showErrorToast()
    }
}
