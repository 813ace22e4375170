/*
 * Handles the unlock button on a PaywallView. It first reports the click, then shows an
 * unlock_video ad through the ad loader from ServiceRegistry, and PaywallView.AdCallback receives
 * the outcome. Each guard ends the click and leaves the paywall visible.
 */
package app.paywall.handlers

import ad.rewarded.RewardedAdLoader2 as IAdService
import app.service.AdStatus as AdBarContext
import locator.ServiceLocator as ServiceRegistry
import android.app.Activity
import android.view.View
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaywallView
import app.log.Logger3
import app.recharge.RechargeReport
import toast.ToastUtil

/**
 * Unlock按钮点击监听器
 * 显示广告并解锁
 */
@Suppress("DEPRECATION")
class UnlockClickListener(
    private val paywallView: PaywallView,
    private val adService: AdBarContext
) : View.OnClickListener {
    override fun onClick(v: View) {
        // 解锁按钮被点击，播放广告
        RechargeReport.reportRechargePopupClick(
            paywallView.entrance,
            null,
            "unlock",
            paywallView.adBarContext
        )

        // A non-Activity context cannot show the ad, so the loading toast is shown instead.
        val activity = paywallView.context as? Activity
        if (activity == null) {
            Logger3.d(
                "PaywallView",
                12,
                "showAdAndUnlock: context not activity, staying visible",
                false
            )
            ToastUtil.show(
                paywallView.context,
                paywallView.context.getString(R.string.pp_ad_loading)
            )
            return
        }

        // A finishing or destroyed activity returns silently, with no log or toast.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // Looked up on every click, so the loader is resolved at click time.
        val adService = ServiceRegistry.get(IAdService::class.java) as IAdService?

        if (adService == null) {
            Logger3.d(
                "PaywallView",
                12,
                "showAdAndUnlock: IAdService not available, staying visible",
                false
            )
            ToastUtil.show(
                paywallView.context,
                paywallView.context.getString(R.string.pp_ad_loading)
            )
            return
        }

        // Copies extraParams into a new map, so adding ad_entrance leaves the view's map
        // unchanged. An existing ad_entrance key is overwritten.
        val extref = LinkedHashMap<String, Any?>().apply {
            putAll(paywallView.extraParams ?: emptyMap())
            put("ad_entrance", "recharge_banner")
        }

        adService.showAd(
            activity,
            "unlock_video",
            extref,
            PaywallView.AdCallback(paywallView)
        )
    }
}
