package settingui

import android.view.View
import app.deeplink.ActivityNavigator
import com.white.light.valvora.profile.setting.AccountSettingActivity

/** The settings screen's "About" row (kind 0): opens the about screen. */
class AboutClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> ActivityNavigator.navigate(target as AccountSettingActivity, "valvora://profile/about")
        }
    }
}
