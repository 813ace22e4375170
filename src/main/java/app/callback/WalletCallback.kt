/*
 * Single-argument callback whose mode picks the action. Mode 0 reports 1 to a CheckLoginView and
 * ignores the argument, mode 1 logs an ad revenue response id, and any other mode stores a wallet
 * and forwards it.
 */
package app.callback

import app.callback.LoginCallback
import app.log.Logger3
import com.white.light.valvora.ad.net.AdReportRevenueRequest
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.login.service.LoginServiceImpl
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView

class WalletCallback(private val target: Any?, private val mode: Int) :
    (Any?) -> Unit {

    /**
     * Yields mode 2, and the LoginServiceImpl argument is not kept.
     */
    constructor(impl: LoginServiceImpl, b: LoginCallback<ProfileBase.ProfileWallet>) : this(b, 2)

    @Override
    override operator fun invoke(o: Any?) {
        when (mode) {
            0 -> (target as CheckLoginView).callback?.invoke(1)
            1 -> Logger3.d(
                "admob_pk", 12,
                "reportRevenue success: responseId=" + (target as AdReportRevenueRequest).adResponseId, false
            )

            else -> {
                val loginCallback = target as LoginCallback<ProfileBase.ProfileWallet>
                val wallet = o as ProfileBase.ProfileWallet
                // The wallet is saved before forwarding, so the callback sees the stored wallet. A
                // null or non-wallet argument makes the cast throw.
                UserPreferencesRepository.HOLDER.getInstance().saveWallet(wallet)
                loginCallback.onResult(wallet)
            }
        }
    }
}
