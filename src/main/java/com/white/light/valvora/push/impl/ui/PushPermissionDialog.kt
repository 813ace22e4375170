/*
 * Shows a push permission dialog with a text confirm button and an image close button, filled from
 * arguments. PushPermissionDialogLauncher builds the argument bundle, wraps the two Runnables in
 * DialogCallback and DialogDismissHandler, and shows the fragment under the "PermissionDialog"
 * tag. bindArguments then reads that bundle into the views found by initView. Touches outside do
 * not cancel the dialog, and it dims the screen behind it.
 */
package com.white.light.valvora.push.impl.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.R
import com.white.light.valvora.dialog.BaseDialog
import listeners.DialogCallback
import listeners.DialogDismissHandler
import java.lang.Runnable as PackManager
import java.lang.Runnable as RequestStatus
import viewaction.CloseClickListener
import viewclick.ConfirmClickListener

class PushPermissionDialog : BaseDialog() {

    lateinit var tvTitle: TextView
    lateinit var tvMessage: TextView
    lateinit var btnPositive: TextView
    lateinit var btnNegative: ImageView

    lateinit var positiveListener: DialogCallback
    lateinit var negativeListener: DialogDismissHandler

    override fun getLayoutId(): Int = R.layout.dialog_push_permission

    override fun initView(view: View) {
        tvTitle = view.findViewById(R.id.titleView)
        tvMessage = view.findViewById(R.id.messageView)
        btnPositive = view.findViewById(R.id.positiveButton)
        btnNegative = view.findViewById(R.id.closeButton)
    }

    override fun bindArguments() {
        arguments?.let {
            // A null or empty title hides the title view; message and positive text are always
            // assigned, so a missing value shows no text.
            if (it.getString("title").isNullOrEmpty()) {
                tvTitle.visibility = View.GONE
            } else {
                tvTitle.text = it.getString("title")
                tvTitle.visibility = View.VISIBLE
            }

            tvMessage.text = it.getString("message")
            // getInt returns 0 for an absent key, so 0 keeps the layout's gravity; the launcher
            // never sets this key, nor positive_text_color.
            if (it.getInt("message_gravity") != 0) {
                tvMessage.gravity = it.getInt("message_gravity")
            }

            btnPositive.text = it.getString("positive_text")
            if (it.getInt("positive_text_color") != 0) {
                btnPositive.setTextColor(it.getInt("positive_text_color"))
            }
        }
    }

    override fun bindListeners() {
        btnPositive.setOnClickListener(ConfirmClickListener(this, 3))
        btnNegative.setOnClickListener(CloseClickListener(this, 3))
    }

    override fun isCancelableOutside(): Boolean = false

    override fun onStart() {
        super.onStart()
        // Skips dimming when there is no dialog window; otherwise the background is dimmed to 80%.
        val window = dialog?.window?:return
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.8f)
    }

    object PushPermissionDialogLauncher {
        fun show(
            activity: FragmentActivity, title: String?, message: String, positiveText: String,
            positiveListener: RequestStatus?, negativeListener: PackManager?
        ) {
            // Returns without showing when a PushPermissionDialog is already added under the tag,
            // so repeated calls do not stack dialogs.
            val dialog = activity.supportFragmentManager.findFragmentByTag("PermissionDialog") as? PushPermissionDialog
            if (dialog?.isAdded == true) {
                return
            }
            val infoDialog = PushPermissionDialog()
            val args = Bundle().apply {
                // Leaving out a null title makes bindArguments hide the title view.
                title?.let { putString("title", it) }
                putString("message", message)
                putString("positive_text", positiveText)
            }
            infoDialog.arguments = args
            infoDialog.positiveListener = DialogCallback(positiveListener)
            infoDialog.negativeListener = DialogDismissHandler(negativeListener, 0)
            infoDialog.show(activity.supportFragmentManager, "PermissionDialog")
        }
    }
}
