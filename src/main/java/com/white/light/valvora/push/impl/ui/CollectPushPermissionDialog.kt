/*
 * Shows the notification permission prompt as a dialog that touches outside do not cancel; its
 * title, message and positive text can be overridden through arguments. initView finds the views,
 * and bindArguments and bindListeners use them, so both rely on initView having run. The two
 * listener fields are lateinit and must be assigned by the caller before show, as IPushServiceImpl
 * does.
 */
package com.white.light.valvora.push.impl.ui

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.white.light.valvora.R
import com.white.light.valvora.dialog.BaseDialog
import viewclick.ConfirmClickListener as ActionClickListener
import dialogclick.DismissClickListener
import listeners.NegativeActionListener
import listeners.PositiveActionListener

class CollectPushPermissionDialog : BaseDialog() {

    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    lateinit var btnPositive: TextView
    lateinit var btnNegative: TextView

    lateinit var positiveListener: PositiveActionListener
    lateinit var negativeListener: NegativeActionListener

    override fun getLayoutId(): Int = R.layout.dialog_collect_push_permission

    override fun initView(view: View) {
        tvTitle = view.findViewById(R.id.titleView)
        tvMessage = view.findViewById(R.id.messageView)
        btnPositive = view.findViewById(R.id.positiveButton)
        btnNegative = view.findViewById(R.id.negativeButton)
    }

    override fun bindArguments() {
        val args = arguments
        // Each text is replaced only when its argument is non-empty; otherwise the layout's text,
        // and for the title its visibility, stay as defined.
        args?.let {
            if (it.getString("title")?.isNotEmpty() == true) {
                tvTitle.text = it.getString("title")
                tvTitle.visibility = View.VISIBLE
            }
            if (it.getString("message")?.isNotEmpty() == true) {
                tvMessage.text = it.getString("message")
            }
            if (it.getString("positive_text")?.isNotEmpty() == true) {
                btnPositive.text = it.getString("positive_text")
            }
        }
    }

    override fun bindListeners() {
        btnPositive.setOnClickListener(ActionClickListener(this, 1))
        btnNegative.setOnClickListener(DismissClickListener(this, 1))
    }

    override fun isCancelableOutside(): Boolean = false

    override fun onStart() {
        super.onStart()
        // Without a dialog window the dimming is skipped; otherwise the content behind is dimmed
        // to 80%.
        val window = dialog?.window?:return
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.8f)
    }
}
