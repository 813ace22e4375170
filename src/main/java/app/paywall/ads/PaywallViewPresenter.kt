package app.paywall.ads

import androidx.fragment.app.FragmentActivity
import firstrecharge.PaywallExitCallback
import com.white.light.valvora.paywall.ui.PaywallView

/**
 * PaywallViewPresenter — 自定义 Paywall View 展示接口
 *
 * 允许调用方传入自定义 PaywallView 进行展示。
 */
interface PaywallViewPresenter {
    /**
     * Both callbacks are optional; config lets the player exit when no overlay is shown.
     */
    fun showPaywallView(
        activity: FragmentActivity,
        scene: String?,
        view: PaywallView,
        onClose: (() -> Unit)?,
        onDismiss: (() -> Unit)?,
        pageSource: String?,
        eventTag: String?,
        impression: Map<String, Any>?,
        config: PaywallExitCallback
    )
}
