/*
 * Called by the pay wall when VIP is bought outside the in-app flow. It mirrors
 * PaymentSuccessHandler's VIP branch: toast, profile reload, finish with 5.
 */
package paywall2

import appcontext.AppContextHolder
import app.login.impl.LoginService
import locator.ServiceLocator
import com.white.light.valvora.R

internal class VipUnlockSuccessHandler(
    private val task: PayWallTask
) : Function0<Unit> {
    override operator fun invoke() {
        PayWallTask.logInfo("Action:onVipUnlockSuccess: vip purchased via external store, callback TaskResultCode.SUCCESS_VIP")
        PayWallTask.showToast(AppContextHolder.application.getString(R.string.vip_upgrade_success))
        ServiceLocator.get<LoginService>()?.loadUserInfoFlow(null)
        task.finishWithCode(5)
    }
}
