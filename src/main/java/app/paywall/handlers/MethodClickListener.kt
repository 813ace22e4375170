/*
 * Confirms the payment-method panel with the adapter's currently selected method. The selection
 * callback and dismiss() run first, and the click is reported afterwards from the dialog's
 * entrance and productInfo.
 */
package app.paywall.handlers

import android.view.View
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog
import app.payment.ReportEntrance as PaywallEntrance
import app.recharge.RechargeReport

/**
 * 支付方式面板点击监听器：标记 dismissHandled、回调选中的支付方式、关闭 dialog 并上报 payment_panel_click。
 */
class MethodClickListener(
    private val dialog: PaymentMethodSelectDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Set before dismiss(), so the flag is already true while the dialog is dismissed.
        dialog.dismissHandled = true
        val adapter = dialog.adapter
        // selectedIndex must be a valid index into methods, or this line throws.
        val method = adapter.methods[adapter.selectedIndex]
        dialog.onMethodSelected?.invoke(method.paymentStore)
        dialog.dismiss()

        // A null entrance falls back to Paywall for both the params and the event.
        val pos = dialog.entrance ?: PaywallEntrance.Paywall
        val pi = dialog.productInfo
        val ps = method.paymentStore

        // payment_panel_click：面板内选择支付方式时上报
        val paramsClick = LinkedHashMap<String, Any>()
        paramsClick.putAll(RechargeReport.paywallParams(pos, pi))
        paramsClick.putAll(RechargeReport.walletParams())
        paramsClick.putAll(RechargeReport.paymentParams(pi, ps))
        // Put last, so it replaces any payment_method key from the merged maps.
        paramsClick["payment_method"] = ps.reportName
        RechargeReport.sendEvent("payment_panel_click", pos, paramsClick)
    }
}
