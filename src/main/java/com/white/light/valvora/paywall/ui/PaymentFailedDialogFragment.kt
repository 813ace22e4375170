/*
 * Shows a fixed-width dialog telling the user a payment failed, and reports its display and button
 * clicks. onCreateView builds the binding from required child views. onViewCreated reads the
 * title, entrance, selected method and product from the arguments, wires the three click handlers
 * to this fragment and sends the show event. onStart sets the dim and width once the dialog window
 * exists. trackButtonClick reuses the entrance, method and product stored by onViewCreated, so
 * click reports made before that run carry the defaults.
 */
package com.white.light.valvora.paywall.ui

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment

import com.white.light.valvora.R
import com.white.light.valvora.iap.net.Method
import com.white.light.valvora.iap.paywall.PaywallProductInfo

import databinding.PaymentFailedDialogBinding

import handlers.CancelClickListener
import handlers.ConfirmClickListener
import handlers.LinkClickListener
import handlers.PaymentFailedListener

import app.payment.PaymentMethod
import app.payment.ReportEntrance

import app.recharge.RechargeReport

import views.ViewFinder

class PaymentFailedDialogFragment : DialogFragment() {

    /**
     * Fraction of dimming behind the dialog window, applied in onStart.
     */
    val dimAmount = 0.5f

    /**
     * ViewBinding for the dialog layout.
     */
    var binding: PaymentFailedDialogBinding? = null

    /**
     * 流程入口标识，用于数据统计。
     */
    var entrance: ReportEntrance = ReportEntrance.Paywall

    /**
     * selected payment method .
     */
    var selectedMethod: Method? = null

    /**
     * 商品信息。
     */
    var productInfo: PaywallProductInfo? = null

    /**
     * 回调
     */
    var listener: PaymentFailedListener? = null

    override fun getTheme(): Int {
        return R.style.PaymentFailedDialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Only taps outside the dialog are ignored; back-press cancellation keeps its default.
            setCanceledOnTouchOutside(false)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_payment_failed, container, false)
        // Look up the required child views; a missing one fails with its resource name.
        var missingId = R.id.btnConfirm
        // missingId is advanced before each lookup, so a null find ends the block with null and
        // the exception below names exactly that view. tvTitle must exist but is not kept in the
        // binding.
        val created = run {
            val btnConfirm = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.btnCancel
            val btnCancel = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvLink
            val tvLink = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvDes
            val tvDes = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvTitle
            ViewFinder.find(missingId, view) as TextView? ?: return@run null
            // The root must be a LinearLayout or this cast throws.
            PaymentFailedDialogBinding(view as LinearLayout, btnConfirm, btnCancel, tvLink, tvDes)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        this.binding = created
        return created.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment holds no destroyed views; the binding!! calls elsewhere assume
        // the view is alive.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Set dim amount here.
        dialog?.window?.setDimAmount(dimAmount)

        // Set explicit width here.
        val dialogWidth = (291 * resources.displayMetrics.density).toInt()
        // 291 dp is scaled by screen density and truncated: at density 2.75 that is 800.25, so 800
        // px.
        binding!!.root.updateLayoutParams { width = dialogWidth }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty title is treated like a missing one and becomes null, so the description below
        // is hidden.
        val title = arguments?.getString("title")?.takeIf { it.isNotEmpty() }

        binding!!.tvDes.apply {
            visibility = if (title != null && title.isNotEmpty()) View.VISIBLE else View.GONE
            binding!!.tvDes.text = title
        }

        // A missing entrance, or one of another type, falls back to Paywall.
        entrance = (arguments?.getSerializable("entrance") as? ReportEntrance) ?: ReportEntrance.Paywall

        // parse data transfer by usr selected method.
        selectedMethod = arguments?.getParcelable("select_method")

        productInfo = (arguments?.getSerializable("product") as? PaywallProductInfo)

        binding!!.tvLink.apply {
            // OR-ing keeps the existing paint flags and adds underlining.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        // add listeners.
        binding!!.btnCancel.setOnClickListener(CancelClickListener(this))

        binding!!.btnConfirm.setOnClickListener(ConfirmClickListener(this))

        binding!!.tvLink.setOnClickListener(LinkClickListener(this))

        // With no selected method, reports use PLAY_STORE.
        val payment = selectedMethod?.paymentStore ?: PaymentMethod.PLAY_STORE
        // Insertion-ordered map; later putAll calls overwrite keys already present, and
        // payment_method is set last so it holds the resolved method's report name.
        val params = LinkedHashMap<String, Any>()
        params.putAll(RechargeReport.paywallParams(entrance, productInfo))
        params.putAll(RechargeReport.walletParams())
        params.putAll(RechargeReport.paymentParams(productInfo, payment))
        params["payment_method"] = payment.reportName
        RechargeReport.sendEvent("payment_failed_popup_show", entrance, params)
    }


    fun trackButtonClick(clickButton: String) {
        // Builds the same parameters as the show event plus click_client naming the button, so
        // show and click events line up.
        val paymentMethod = selectedMethod?.paymentStore ?: PaymentMethod.PLAY_STORE
        val params = LinkedHashMap<String, Any>()
        params.putAll(RechargeReport.paywallParams(entrance, productInfo))
        params.putAll(RechargeReport.walletParams())
        params.putAll(RechargeReport.paymentParams(productInfo, paymentMethod))
        params["payment_method"] = paymentMethod.reportName
        params["click_client"] = clickButton
        RechargeReport.sendEvent("payment_failed_popup_click", entrance, params)
    }

}
