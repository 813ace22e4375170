package settingui

import android.view.View
import com.white.light.valvora.profile.setting.AboutActivity
import com.white.light.valvora.webview.api.IWebViewService
import locator.ServiceLocator

/** The about screen's privacy row (kind 0): opens the privacy policy in the web view service. */
class PrivacyClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> ServiceLocator.get(IWebViewService::class.java)
                ?.openWebViewPage(target as AboutActivity, "https://terms.example/doc/privacy")
        }
    }
}
