package app.settings

import android.view.View
import locator.ServiceLocator
import app.crash.ErrorGuard
import com.mbridge.msdk.config.dynamic.baseview.ComponentRelativeLayout
import com.white.light.valvora.profile.setting.AboutActivity
import com.white.light.valvora.webview.api.IWebViewService

/**
 * The type picks the branch and fixes what target must be; a mismatched target throws
 * ClassCastException.
 */
class DispatchClickListener(val target: Any?, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val aboutActivity = target as AboutActivity
                val iWebViewService = ServiceLocator.get(IWebViewService::class.java)
                if (iWebViewService != null) {
                    iWebViewService.openWebViewPage(aboutActivity, "https://terms.example/doc/tos")
                }
            }
            1 -> {
                val widget = target as com.facebook.login.widget.a_2
                // The call is skipped once ErrorGuard has disabled that class, and any throwable
                // from it is reported instead of crashing the click.
                if (!ErrorGuard.isDisabled(com.facebook.login.widget.a_2::class.java)) {
                    try {
                        widget.a()
                    } catch (th: Throwable) {
                        ErrorGuard.report(com.facebook.login.widget.a_2::class.java, th)
                    }
                }
            }
            else -> ComponentRelativeLayout.a(target as ComponentRelativeLayout, view)
        }
    }
}
