/*
 * Shows a confirmation dialog with an optional title, a message and two buttons. The companion
 * show puts all texts and options into the fragment arguments, keeps the click callbacks on the
 * instance, and displays it through showDialog. initView then looks up the views, and
 * bindArguments fills them from the arguments, so initView must run first. Touches outside the
 * dialog do not close it.
 */
package com.white.light.valvora.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.R

class ConfirmDialog : BaseDialog() {

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var btnNegative: TextView
    private lateinit var btnPositive: TextView
    /**
     * Callbacks are kept on the instance, not in the arguments, and are set only by show.
     */
    private var positiveListener: (() -> Unit)? = null
    private var negativeListener: (() -> Unit)? = null

    /**
     * Read from the arguments in bindArguments; false keeps the dialog open after the positive
     * callback runs.
     */
    private var autoDismissOnPositive: Boolean = true

    override fun getLayoutId(): Int = R.layout.dialog_custom_confirmation
    override fun isCancelableOutside(): Boolean = false

    override fun initView(view: View) {
        tvTitle = view.findViewById(R.id.tv_title)
        tvMessage = view.findViewById(R.id.tv_message)
        btnNegative = view.findViewById(R.id.negativeButton)
        btnPositive = view.findViewById(R.id.positiveButton)
    }

    /**
     * If there are no arguments, the texts from the layout are kept and autoDismissOnPositive
     * stays true.
     */
    override fun bindArguments() {
        arguments?.let {
            val title = it.getString("title")
            if (!title.isNullOrEmpty()) {
                tvTitle.text = it.getString("title")
                tvTitle.visibility = View.VISIBLE
            } else {
                tvTitle.visibility = View.GONE
            }
            tvMessage.text = it.getString("message")
            // Bundle.getInt returns 0 for a missing key, so 0 means "not given"; for example, show
            // with messageGravity null keeps the layout's gravity.
            if (it.getInt("message_gravity") != 0) {
                tvMessage.gravity = it.getInt("message_gravity")
            }
            btnPositive.text = it.getString("positive_text")
            // positive_text_color is always stored by show, so passing 0 leaves the layout's text
            // color.
            if (it.getInt("positive_text_color") != 0) {
                btnPositive.setTextColor(it.getInt("positive_text_color"))
            }
            btnNegative.text = it.getString("negative_text")

            // Missing key reads as false, but show always stores it.
            autoDismissOnPositive = it.getBoolean("positive_click_auto_dismiss")
        }
    }

    override fun bindListeners() {
        btnPositive.setOnClickListener {
            positiveListener?.invoke()
            // The callback runs before dismiss, so it still runs while the dialog is showing.
            if (autoDismissOnPositive) {
                dismiss()
            }
        }
        btnNegative.setOnClickListener {
            negativeListener?.invoke()
            // The negative button always dismisses, whether or not a callback was given.
            dismiss()
        }
    }

    companion object Companion {
        fun show(
            activity: FragmentActivity,
            title: String? = null,
            message: String,
            messageGravity: Int? = null,
            positiveText: String,
            positiveTextColor: Int,
            negativeText: String,
            autoDismissOnPositive: Boolean = true,
            onPositive: () -> Unit,
            onNegative: (() -> Unit)? = null
        ): ConfirmDialog {
            return ConfirmDialog().apply {
                arguments = Bundle().apply {
                    // A null title leaves the key out, and bindArguments then hides the title
                    // view.
                    if (title != null) {
                        putString("title", title)
                    }
                    putString("message", message)
                    if (messageGravity != null) {
                        putInt("message_gravity", messageGravity)
                    }
                    putString("positive_text", positiveText)
                    putInt("positive_text_color", positiveTextColor)
                    putString("negative_text", negativeText)
                    putBoolean("positive_click_auto_dismiss", autoDismissOnPositive)
                }
                positiveListener = onPositive
                negativeListener = onNegative
                showDialog(activity)
            }
        }
    }
}
