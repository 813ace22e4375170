package app.paywall.ads

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.paywall.handlers.PaywallConfig
import app.paywall.tasks.AdUnlockAction
import app.paywall.tasks.UnlockExtra
import app.paywall.tasks.VipUnlockAction

/**
 * 广告 View 工厂接口
 */
interface AdViewFactory {
    /**
     * 创建并展示广告 View
     */
    fun showAdView(
        activity: FragmentActivity,
        container: ViewGroup,
        eligibility: AdEligibility,
        adUnlockAction: AdUnlockAction,
        vipUnlockAction: VipUnlockAction,
        config: PaywallConfig,
        unlockSupplier: (() -> Unit)?,
        unlockAction: UnlockExtra?
    )
}
