/*
 * Finishes a login started from the my account screen. On success it closes the confirm dialog if
 * shown, hides loading and publishes a floating window refresh event. It then toasts a success
 * message and opens the home screen's profile tab through a deep link. On failure it hides loading
 * and toasts the error message, if there is one.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import appcontext.AppContextHolder
import toast.ToastUtil
import app.deeplink.DeepLinkTemplate
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import app.callback.LoginCallback
import com.white.light.valvora.R
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.profile.setting.MyAccountActivity

public class MyAccountLoginCallback(private val activity: MyAccountActivity) : LoginCallback<LoginData> {
    public override fun onResult(result: LoginData?) {
        val data = result as LoginData?
        val confirmDialog = activity.confirmDialog
        // Only a dialog that is currently added is dismissed. Because dismissAllowingStateLoss is
        // used, this still works after the activity has saved its state.
        if (confirmDialog != null && confirmDialog.isAdded) {
            val confirmDialog2 = activity.confirmDialog
            confirmDialog2?.dismissAllowingStateLoss()
        }
        activity.hideLoadingInActivity()
        EventBus.getInstance()
            .publish(EventType.REFRESH_FLOATING_WINDOW, EmptyEvent)
        val app = AppContextHolder.getApp()
        // The toast uses the application context rather than this activity. If no context was set
        // up, this throws before anything is shown.
        val context: Context = if (app != null)
            app.applicationContext else AppContextHolder.context
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        ToastUtil.show(context, activity.getString(R.string.hyview_login_success))
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                DeepLinkTemplate.buildUrl(
                    "valvora://home",
                    mapOf("tabName" to "profile")
                )
            )
        )
        // setClass sends the home URL straight to DeepLinkActivity instead of letting the system
        // resolve the intent.
        intent.setClass(activity, DeepLinkActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    public override fun onError(errCode: Int, message: String?) {
        activity.hideLoadingInActivity()
        if (message != null) {
            ToastUtil.show(activity, message)
        }
    }
}
