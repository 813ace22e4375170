/*
 * Routes a view click to one of several handlers, chosen by the integer kind and applied to the
 * stored target after casting it to the type that kind expects. Kind 0 forwards to a load-more
 * handler. Kind 1 starts a login or runs the view's callback, then logs a pop-up click. Kind 2
 * shows a logout confirmation and reports it. Kind 3 runs a push-permission dialog's positive
 * action. Every other kind goes to a follow-click handler.
 */
package app.view.click

import app.paywall.ads.AdSdkBridge as EventTracker
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import app.login.LoginManager
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.white.light.valvora.R
import com.white.light.valvora.dialog.ConfirmDialog
import com.white.light.valvora.discover.ui.LoadMoreAdapter
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.profile.setting.MyAccountActivity
import com.white.light.valvora.push.impl.ui.PushPermissionDialog
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import dialog.DialogCallback
import app.login.impl.LoginService
import app.report.ReportUtil
import locator.ServiceLocator
import settings.SettingsCallback
import app.callback.ShowAdLambda

/**
 * The target and kind are fixed at construction; if the target's type does not match the kind, the
 * cast fails with ClassCastException only when the view is clicked.
 */
class ActionClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {

    companion object {
        const val KIND_LOAD_MORE = 0
        const val KIND_CHECK_LOGIN = 1
        const val KIND_ACCOUNT_CONFIRM = 2
        const val KIND_PUSH_PERMISSION = 3
    }

    override fun onClick(view: View) {
        // Any value outside 0 to 3, including negatives, falls through to the follow-click branch.
        when (kind) {
            KIND_LOAD_MORE -> LoadMoreAdapter.onLoadMoreClick(target as LoadMoreAdapter, view)
            KIND_CHECK_LOGIN -> {
                val checkLoginView = target as CheckLoginView
                if (!UserPreferencesRepository.getInstance().isLogin()) {
                    // Walk up the context wrappers to find the hosting activity
                    var context: Context = checkLoginView.context
                    var activity: Activity? = null
                    // Stops at the first Activity, or with null at a context that is not a
                    // ContextWrapper, such as an application context with no activity in its
                    // chain.
                    while (true) {
                        if (context is Activity) {
                            activity = context
                            break
                        }
                        if (context !is ContextWrapper) {
                            break
                        }
                        context = context.baseContext
                    }
                    // With no activity, login is requested through a broadcast from the located
                    // service; if no service is registered, the click does nothing more.
                    if (activity == null) {
                        val loginService = ServiceLocator.get(LoginService::class.java)
                        loginService?.sendLoginBroadcast(checkLoginView.context, "player")
                    } else {
                        LoginManager.login("tiktok", ShowAdLambda(activity, checkLoginView), "player")
                    }
                } else {
                    // A logged-in user skips login and the callback receives 1; a null callback is
                    // skipped.
                    checkLoginView.callback?.invoke(1)
                }
                // The event is sent whether or not the user was logged in.
                val eventTracker = ServiceLocator.get(EventTracker::class.java)
                eventTracker?.onEvent(
                    "pop_up_click",
                    null,
                    mapOf("clicked_content" to "tiktok", "pop_up_type" to "login_recharge")
                )
            }
            KIND_ACCOUNT_CONFIRM -> {
                val activity = target as MyAccountActivity
                val title = activity.getString(R.string.logout_title)
                val message = activity.getString(R.string.logout_message)
                val cancelText = activity.getString(R.string.dialog_cancel)
                // The confirm button reuses the title string.
                val confirmText = activity.getString(R.string.logout_title)
                // The returned dialog is kept on the activity.
                activity.confirmDialog = ConfirmDialog.show(
                    activity,
                    title,
                    message,
                    null,
                    confirmText,
                    activity.getColor(R.color.logout_confirm_text),
                    cancelText,
                    false,
                    DialogCallback(activity),
                    SettingsCallback(activity, 1)
                )
                val popupName = activity.logoutPopupName
                val map = HashMap<String, String>()
                map["pop_up_name"] = popupName
                ReportUtil.report("alert_pop_up_show", map, 4)
            }
            KIND_PUSH_PERMISSION -> {
                val dialog = target as PushPermissionDialog
                // The positive action runs before the dialog is dismissed.
                dialog.positiveListener.invoke(dialog)
                dialog.dismiss()
            }
            else -> AUIShortVideoListViewHolder.onFollowClick(target as AUIShortVideoListViewHolder, view)
        }
    }
}
