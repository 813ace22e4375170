package settings

import com.white.light.valvora.profile.setting.MyAccountActivity

/** The logout dialog's cancel button (kind 1): reports the click; the dialog closes itself. */
class SettingsCallback(private val activity: MyAccountActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            1 -> MyAccountActivity.trackPopupClick(activity.logoutPopupName, activity.cancelButton)
        }
    }
}
