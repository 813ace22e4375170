/*
 * One click listener picks one of four behaviours from the integer action given at construction,
 * and casts the untyped target to the type that branch expects. Action 0 closes a paywall
 * presenter and records a close click. Action 1 fires the login view's callback with 101,
 * dismisses the view, and sends a click event through an ad SDK bridge. Action 2 opens an account
 * deletion confirm dialog and reports that it was shown. Any other action runs a push permission
 * dialog's negative listener and then dismisses that dialog. A target that does not match its
 * action throws ClassCastException only when clicked.
 */
package app.paywall.handlers

import android.view.View
import app.report.ReportUtil
import app.settings.DialogCancelCallback
import com.white.light.valvora.R
import com.white.light.valvora.dialog.ConfirmDialog
import com.white.light.valvora.push.impl.ui.PushPermissionDialog
import paywall2.ConfirmCallback

/**
 * 弹窗点击监听：按 action 分发到不同的弹窗/页面处理
 */
class PopupClickListener(target: Any, action: Int) : View.OnClickListener {

    /**
     * Held as Any, so nothing checks its type until the cast in onClick.
     */
    val target: Any = target
    val action: Int = action

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val dialog = target as app.paywall.handlers.PaywallPresenter
                dialog.dismiss()
                dialog.trackEvent("pop_up_click", "close")
            }
            1 -> {
                val view = target as com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
                // The callback gets 101 before the view is dismissed; a null callback is skipped,
                // but the dismiss still happens.
                view.callback?.invoke(101)
                view.dismiss()

                // If the locator returns null, the safe call below drops the event and the click
                // still works.
                val bridge = locator.ServiceLocator.get(
                    app.paywall.ads.AdSdkBridge::class.java
                )
                bridge?.onEvent(
                    "pop_up_click",
                    null,
                    hashMapOf(
                        "clicked_content" to "target_url",
                        "pop_up_type" to "login_recharge"
                    )
                )
            }
            2 -> {
                val activity = target as com.white.light.valvora.profile.setting.MyAccountActivity
                val title = activity.getString(R.string.my_account_6)
                val content = activity.getString(R.string.my_account_14)
                val confirmButtonText = activity.getString(R.string.my_account_22)
                val cancelText = activity.getString(R.string.my_account_24)
                val color = activity.getColor(R.color.FF121212)

                // The dialog is kept on the activity; the positive button goes to ConfirmCallback
                // with 1 and the negative to DialogCancelCallback with 0.
                activity.confirmDialog = ConfirmDialog.show(
                    activity, title, content, null, cancelText, color, confirmButtonText,
                    onPositive = ConfirmCallback(activity, 1), onNegative = DialogCancelCallback(activity, 0)
                )
                // 上报弹窗展示事件
                val popupName = activity.deleteAccountPopupName
                val params = HashMap<String, String>()
                params["pop_up_name"] = popupName
                ReportUtil.report("alert_pop_up_show", params, 4)
            }
            else -> {
                // Every unmatched action, for example 3 or -1, lands here, so the target must then
                // be a PushPermissionDialog.
                val dialog = target as PushPermissionDialog
                dialog.negativeListener?.invoke(dialog)
                dialog.dismiss()
            }
        }
    }
}
