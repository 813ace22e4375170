/*
 * For type 0, opens a fixed terms page in the web view service from the about screen. Other types,
 * or a missing web view service, leave the click unhandled.
 */
package app.settings

import android.view.View
import locator.ServiceLocator
import com.white.light.valvora.profile.setting.AboutActivity
import com.white.light.valvora.webview.api.IWebViewService

class DispatchClickListener(val target: Any?, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // For type 0 the target must be an AboutActivity, or this cast throws.
                val aboutActivity = target as AboutActivity
                val iWebViewService = ServiceLocator.get(IWebViewService::class.java)
                if (iWebViewService != null) {
                    iWebViewService.openWebViewPage(aboutActivity, "https://terms.example/doc/tos")
                }
            }
        }
    }
}
