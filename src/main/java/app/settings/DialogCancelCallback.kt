/*
 * Used as a () -> Unit. For kind 0 it reports a popup click with the activity's
 * deleteAccountPopupName and cancelButton values; any other kind does nothing.
 */
package app.settings

import com.white.light.valvora.profile.setting.MyAccountActivity

/** The delete-account dialog's cancel button (kind 0): reports the click; the dialog closes itself. */
class DialogCancelCallback(private val activity: MyAccountActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> MyAccountActivity.trackPopupClick(activity.deleteAccountPopupName, activity.cancelButton)
        }
    }
}
