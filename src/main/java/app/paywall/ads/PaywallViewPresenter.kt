package app.paywall.ads

import androidx.fragment.app.FragmentActivity
import app.paywall.handlers.PaywallConfig
import com.white.light.valvora.paywall.ui.PaywallView

/**
 * PaywallViewPresenter — 自定义 Paywall View 展示接口
 *
 * 允许调用方传入自定义 PaywallView 进行展示。
 */
interface PaywallViewPresenter {
    /**
     * Both callbacks and the view are optional; config is the only required setting besides the
     * activity.
     */
    fun showPaywallView(
        activity: FragmentActivity,
        scene: String?,
        view: PaywallView?,
        onClose: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
        pageSource: String?,
        eventTag: String?,
        impression: Map<*, *>?,
        config: PaywallConfig
    )
}
