/*
 * Handles clicks in two modes. In mode 0, for a CheckLoginView, a logged-out user is sent to
 * login: through LoginManager with ActionLambda when an Activity can be found, or through a login
 * broadcast otherwise. A logged-in user gets callback value 1 instead, and both paths then report
 * a pop_up_click event. Any other mode copies a DebugInfoActivity's text to the clipboard. The
 * target must match the mode or the cast fails.
 */
package app.callback

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import android.view.View
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.profile.setting.DebugInfoActivity
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import app.login.LoginManager
import app.login.impl.LoginService
import app.paywall.ads.AdSdkBridge
import locator.ServiceLocator

class ClickHandler(
    private val target: KeyEvent.Callback, private val mode: Int
) : View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val view = target as CheckLoginView
                if (!UserPreferencesRepository.HOLDER.getInstance().isLogin()) {
                    // 未登录 - 跳转登录
                    var activity: Activity? = null
                    // Unwraps ContextWrapper layers until an Activity appears. The loop stops at
                    // the first context that is neither, which leaves activity null.
                    var context: Context = view.context
                    while (true) {
                        if (context is Activity) {
                            activity = context
                            break
                        }
                        if (context is ContextWrapper) {
                            context = context.baseContext
                        } else {
                            break
                        }
                    }

                    // With no Activity found, login falls back to a broadcast on the view's
                    // context.
                    if (activity == null) {
                        ServiceLocator.get(LoginService::class.java)?.sendLoginBroadcast(view.context, "player")
                    } else {
                        LoginManager.login(
                            "facebook",
                            ActionLambda(
                                view,
                                0,
                                activity
                            ),
                            "player"
                        )
                    }
                } else {
                    // 已登录 - 触发回调
                    view.callback?.invoke(1)
                }

                // The event is reported after either branch, so every mode-0 click is counted
                // whatever the login state.
                ServiceLocator.get(AdSdkBridge::class.java)?.onEvent(
                    "pop_up_click",
                    null,
                    mapOf(
                        Pair<String, String>("clicked_content", "facebook"),
                        Pair<String, String>("pop_up_type", "login_recharge")
                    )
                )
            }

            else -> {
                val activity = target as DebugInfoActivity
                val text = activity.tvContent.text?.toString() ?: ""
                // Blank or missing text leaves the clipboard unchanged, and the safe cast skips a
                // missing clipboard service.
                if (text.isNotBlank()) {
                    val manager = activity.getSystemService("clipboard") as? ClipboardManager
                    manager?.setPrimaryClip(ClipData.newPlainText("debug_info", text))
                }
            }
        }
    }
}
