/*
 * Bottom sheet that lets the user pick a payment method for a product, shows its coins and price,
 * and reports its display. onCreateView builds the binding and reads the product and entrance from
 * the arguments. It fills the coin and price texts for coin products, hands the product's methods
 * to the adapter with a clamped preselection, then sends the show event. The adapter listener and
 * the confirm and close clicks all get handlers built over this fragment. updateVoucherAmount and
 * adjustBonusWidth share suffixWidth, which keeps the voucher number's width from shrinking while
 * the suffix shows.
 */
package com.white.light.valvora.paywall.ui

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import adapter.PaymentMethodAdapter

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.white.light.valvora.R
import com.white.light.valvora.iap.net.Method
import com.white.light.valvora.iap.paywall.PaywallProductInfo

import databinding.PaymentMethodSelectDialogBinding

import app.paywall.handlers.BottomSheetRunnable
import app.paywall.handlers.DeferredTaskRunnable
import handlers.DismissClickListener
import handlers.EntranceArgsCompat
import app.paywall.handlers.MethodClickListener
import app.paywall.handlers.PaymentMethodSelectHandler
import handlers.ProductArgsCompat

import app.payment.PaymentMethod
import app.payment.ReportEntrance

import paywall3.PriceFormatter
import paywall3.StoreProductPrice

import app.recharge.RechargeReport

import views.ViewFinder

import kotlin.math.ceil
import kotlin.math.max

class PaymentMethodSelectDialog : BottomSheetDialogFragment() {

    /**
     * Fraction of dimming behind the sheet, applied in onStart.
     */
    val dimAmount = 0.7f


    /**
     * ViewBinding for the dialog layout.
     */
    var binding: PaymentMethodSelectDialogBinding? = null


    /**
     * 流程入口标识，用于数据统计。
     */
    var entrance: ReportEntrance? = ReportEntrance.Paywall

    /**
     * 商品信息。
     */
    var productInfo: PaywallProductInfo? = null

    /**
     * 商品售价。
     */
    var price: StoreProductPrice? = null

    /**
     * 支持的支付方式列表。
     */
    var methods: List<Method>? = null


    /**
     * 当前动画
     */
    var animator: ValueAnimator? = null

    /**
     * 金额文本的原始颜色值
     */
    var textColor: Int = 0




    /**
     * 数字后缀布局宽度
     */
    var suffixWidth: Int = 0

    /**
     * 标记是否已处理关闭对话框后的回调。
     */
    var dismissHandled = false

    /**
     * 定义该方法，表示用户选择了哪一种 Method
     */
    var onMethodSelected: ((PaymentMethod) -> Unit)? = null

    /**
     * 关闭对话框回调
     */
    var onDismissCallback: (() -> Unit)? = null


    /**
     * payment method list adapter.
     */
    val adapter: PaymentMethodAdapter = PaymentMethodAdapter().also { adapter ->
        adapter.listener = PaymentMethodSelectHandler(this)
        // Starts empty and receives the product's methods in onCreateView.
        adapter.methods = emptyList()
    }

    var pendingIndex: Int = Int.MIN_VALUE

    override fun getTheme(): Int {
        return R.style.PaymentMethodSheet
    }


    /**
     * BottomSheetDialogFragment builds a BottomSheetDialog, so this cast holds.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Default not hidden when touching outside content area.
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * 金额大于 0 时显示赠送后缀并设置金额与颜色，否则隐藏后缀并恢复自适应宽度。
     */
    fun updateVoucherAmount(amount: Int, color: Int) {
        // Does nothing once the view is destroyed and binding is null.
        val b = this.binding ?: return

        // Zero or negative amounts hide the suffix and reset the fixed width.
        val showSuffix = amount > 0
        b.layoutBonusSuffix.isVisible = showSuffix
        with(b.tvVoucherAmount) {
            if (showSuffix) {
                // The width is widened before the text changes, so a longer number has room at
                // once.
                adjustBonusWidth(this, amount)
                text = amount.toString()
                setTextColor(color)
            } else {
                // 当不需要赠送 suffix 时，清理固定宽度，恢复自适应
                suffixWidth = 0
                (layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
                    if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        // Reassigned only when not already WRAP_CONTENT, so an unchanged width
                        // requests no new layout. suffixWidth was zeroed above, so the next
                        // positive amount measures from scratch.
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = lp
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_payment_method_select, container, false)
        // Look up the required child views; a missing one fails with its resource name.
        var missingId = R.id.ivClose
        // missingId moves ahead of each lookup, so the exception names the first view not found.
        // ivMethodHeader, tvBonusLabel, tvMethodHint and tvTitle must exist but are not kept in
        // the binding.
        val created = run {
            val ivClose = ViewFinder.find(missingId, view) as ImageView? ?: return@run null
            missingId = R.id.ivMethodHeader
            ViewFinder.find(missingId, view) as ImageView? ?: return@run null
            missingId = R.id.layoutBonusSuffix
            val layoutBonusSuffix = ViewFinder.find(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.rvMethods
            val rvMethods = ViewFinder.find(missingId, view) as RecyclerView? ?: return@run null
            missingId = R.id.tvBonusLabel
            ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvCoins
            val tvCoins = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvConfirm
            val tvConfirm = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvMethodHint
            ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvPriceAmount
            val tvPriceAmount = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvPrice
            val tvPrice = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvTitle
            ViewFinder.find(missingId, view) as TextView? ?: return@run null
            missingId = R.id.tvVoucherAmount
            val tvVoucherAmount = ViewFinder.find(missingId, view) as TextView? ?: return@run null
            // The root must be a ConstraintLayout or the cast throws.
            PaymentMethodSelectDialogBinding(
                view as ConstraintLayout, ivClose, layoutBonusSuffix, rvMethods,
                tvCoins, tvConfirm, tvPriceAmount, tvPrice, tvVoucherAmount
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        this.binding = created

        // On API 33 and above the compat helpers read the argument, since the untyped
        // getSerializable is deprecated there. Below that, a value of another type becomes null.
        productInfo = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                ProductArgsCompat.getProduct(args) as PaywallProductInfo?
            } else {
                args.getSerializable("product") as? PaywallProductInfo
            }
        }
        // entrance may be null here; the report below falls back to Paywall.
        entrance = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= 33) {
                EntranceArgsCompat.getEntrance(args) as ReportEntrance?
            } else {
                args.getSerializable("entrance") as? ReportEntrance
            }
        }
        price = productInfo?.storePrice
        methods = productInfo?.methods
        val product = productInfo
        // Coin products give getCoins(), ActivityOffersCoin gives coins, and any other product, or
        // none, gives 0.
        val coinAmount = (product as? PaywallProductInfo.Coin)?.getCoins()
            ?: (product as? PaywallProductInfo.ActivityOffersCoin)?.coins ?: 0

        val b = this.binding
        if (b != null) {
            val tvVoucherAmount = b.tvVoucherAmount
            val currentProduct = productInfo
            // Coin and price texts are filled only for the two coin product types; other products
            // keep the layout's text.
            if (currentProduct is PaywallProductInfo.Coin || currentProduct is PaywallProductInfo.ActivityOffersCoin) {
                // The trailing space is part of the argument passed into the coins format string.
                b.tvCoins.text = getString(R.string.pp_coins_format, "$coinAmount ")
                b.tvPrice.text = price?.formatted
                // A missing price is formatted as 0 micros.
                b.tvPriceAmount.text = PriceFormatter.formatAmountMicros(price?.amountMicros ?: 0L)
            }
            // Records the voucher text color from the layout before updateVoucherAmount can
            // recolor it.
            textColor = tvVoucherAmount.currentTextColor
            b.rvMethods.adapter = adapter
            methods?.let { list ->
                adapter.methods = list
                // The kept index is clamped into the new list: index 5 with 3 methods becomes 2,
                // and an empty list gives 0.
                adapter.selectedIndex =
                    if (list.isNotEmpty()) adapter.selectedIndex.coerceIn(0, adapter.methods.lastIndex) else 0
                adapter.notifyDataSetChanged()
                // The preselected method is sent to the adapter's listener; with an empty list
                // getOrNull returns null and nothing is called.
                adapter.methods.getOrNull(adapter.selectedIndex)?.let { method ->
                    adapter.listener?.invoke(method)
                }
            }
            // Posted to run later on the UI thread instead of during onCreateView.
            tvVoucherAmount.post(DeferredTaskRunnable(this, 0))
            b.tvConfirm.setOnClickListener(MethodClickListener(this))
            b.ivClose.setOnClickListener(DismissClickListener(this))
        }

        // Read after the adapter was filled, so the event names the preselected method. With no
        // methods this is null, and a null store goes to paymentParams.
        val selected = adapter.methods.getOrNull(adapter.selectedIndex)
        val reportEntrance = entrance ?: ReportEntrance.Paywall
        val reportProduct = productInfo
        val selectMethod = selected?.paymentStore
        val params = LinkedHashMap<String, Any>()
        params.putAll(RechargeReport.paywallParams(reportEntrance, reportProduct))
        params.putAll(RechargeReport.walletParams())
        params.putAll(RechargeReport.paymentParams(reportProduct, selectMethod))
        RechargeReport.sendEvent("payment_panel_show", reportEntrance, params)
        // binding was assigned above, so it is not null here.
        return binding!!.root
    }

    override fun onDestroyView() {
        // Runs while the binding still exists, before it is cleared.
        cancelAnimator()
        this.binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The dismiss callback fires on every dismissal unless dismissHandled was set beforehand.
        if (!dismissHandled) {
            onDismissCallback?.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        // Set dim amount here.
        dialog?.window?.setDimAmount(dimAmount)

        val bottomSheetDialog = dialog as? BottomSheetDialog
        // Looks up a view with this resource id in the dialog; if one is found, a
        // BottomSheetRunnable for it is posted to run later.
        val bottomSheet: View? = bottomSheetDialog?.findViewById(2131296506)
        if (bottomSheet != null) {
            bottomSheet.post(BottomSheetRunnable(bottomSheet, 0))
        }
    }

    fun cancelAnimator() {
        // Listeners are removed before cancel, so cancelling delivers no end or cancel callbacks
        // to them. With no animator, this only clears the field.
        animator?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        animator = null

    }


    /**
     * 根据数字的文本宽度（含内边距）为 TextView 设置固定宽度，宽度只增不减。
     */
    fun adjustBonusWidth(view: TextView, vararg values: Int) {
        // Guards widths.max() below, which needs at least one value.
        if (values.isEmpty()) return
        // Each value's width is its measured text width rounded up plus left and right padding:
        // 29.3 px of text with 8 px padding on each side gives 30 + 16 = 46.
        val widths = values.map { s ->
            val textW = ceil(view.paint.measureText(s.toString()).toDouble()).toInt()
            textW + view.paddingLeft + view.paddingRight
        }

        // The width only grows: with suffixWidth at 46, a later value measuring 26 leaves it at
        // 46.
        suffixWidth = max(suffixWidth, widths.max())

        (view.layoutParams as? LinearLayout.LayoutParams)?.let { lp ->
            if (suffixWidth > 0 && lp.width != suffixWidth) {
                // Skipped when suffixWidth is 0 or already equals the current width, which avoids
                // a needless layout request.
                lp.width = suffixWidth
                view.layoutParams = lp
            }
        }
    }

}
