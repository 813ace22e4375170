/*
 * Handles two click types. Type 0 opens this app's store page from the account settings screen.
 * Type 1 runs the push permission dialog's negative listener, if one is set, and then dismisses
 * the dialog. Any other type ignores the click.
 */
package app.settings

import android.content.Context
import android.view.View
import utils.ViewVisibilityUtils
import com.white.light.valvora.profile.setting.AccountSettingActivity
import com.white.light.valvora.push.impl.ui.CollectPushPermissionDialog

/**
 * Type 0 expects AccountSettingActivity, type 1 expects CollectPushPermissionDialog.
 */
class PermissionClickListener(val target: Any?, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // The cast throws if type 0 is paired with a target that is not an
                // AccountSettingActivity.
                val accountSettingActivity: Context = target as AccountSettingActivity
                val packageName = accountSettingActivity.packageName
                ViewVisibilityUtils.openAppStore(accountSettingActivity, packageName)
            }
            1 -> {
                val collectPushPermissionDialog = target as CollectPushPermissionDialog
                val negativeListener = collectPushPermissionDialog.negativeListener
                if (negativeListener != null) {
                    negativeListener.invoke(collectPushPermissionDialog)
                }
                // The dialog is dismissed even when no negative listener is set.
                collectPushPermissionDialog.dismiss()
            }
        }
    }
}
