/*
 * Handles the wallet fetched by ResumeObserver. A VIP result tears down the panel and signals
 * unlock success. A non-VIP or missing wallet keeps the panel visible and shows a toast.
 */
package retention.popup

import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import toast.ToastUtil
import app.log.Logger3
import app.callback.LoginCallback

internal class VipStatusCallback(private val playerView: PlayerStickyRetentionView) : LoginCallback<ProfileBase.ProfileWallet> {
    override fun onResult(data: ProfileBase.ProfileWallet?) {
        // A null wallet or a null isVip value counts as not VIP.
        val isVip = data?.isVip == true
        if (isVip) {
            Logger3.d("PlayerStickyRetentionView", 12, "VIP purchased, invoking onVipUnlockSuccess", false)
            playerView.cleanupAndDetach()
            playerView.onVipUnlockSuccess()
        } else {
            Logger3.d("PlayerStickyRetentionView", 12, "No VIP purchased on resume, staying visible", false)
            ToastUtil.show(playerView.context, playerView.context.getString(R.string.ad_load_failed))
        }
    }

    /**
     * Errors are only logged, so the panel stays visible and no toast appears.
     */
    override fun onError(code: Int, msg: String?) {
        Logger3.d("PlayerStickyRetentionView", 12, "checkVipStatus trade error: code=$code", false)
    }
}
