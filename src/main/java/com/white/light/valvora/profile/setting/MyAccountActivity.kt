/*
 * Builds the account settings screen from the activity_my_account layout and wires click handling
 * for logout and account deletion. initViews attaches ActionClickListener to the logout row and
 * PopupClickListener to the delete text, each given this activity. onDestroy releases the loading
 * indicator, the Rx subscriptions and any confirm dialog still attached. The string fields and the
 * companion's trackPopupClick let callers report which button was pressed on the logout or delete
 * confirmation popups.
 */
package com.white.light.valvora.profile.setting

import app.view.click.ActionClickListener
import android.widget.TextView
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.SettingItemView
import com.white.light.valvora.dialog.ConfirmDialog
import com.white.light.valvora.skeleton.BaseActivity
import io.reactivex.rxjava3.disposables.CompositeDisposable as Disposer
import app.paywall.handlers.PopupClickListener
import app.report.ReportUtil

@DeepLink("valvora://profile/account")
class MyAccountActivity : BaseActivity() {

    private lateinit var viewLogout: SettingItemView
    private lateinit var viewDelete: TextView
    /**
     * Kept as a field so onDestroy can find and dismiss the dialog; it stays null while no dialog
     * has been assigned.
     */
    var confirmDialog: ConfirmDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_my_account
    }

    override fun initData() {
    }

    override fun initViews() {
        val resetView = findViewById<SettingItemView>(R.id.resetPasswordView)
        viewLogout = findViewById<SettingItemView>(R.id.logoutView)
        viewDelete = findViewById<TextView>(R.id.deleteAccountView)
        viewLogout.setOnClickListener(ActionClickListener(this, 2))
        viewDelete.setOnClickListener(PopupClickListener(this, 2))
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoadingInActivity()
        // Cancels every subscription added to disposer, so no callback reaches this activity after
        // it is destroyed.
        disposer.dispose()
        if (confirmDialog != null) {
            // dismissAllowingStateLoss is used because onDestroy can run after state is saved,
            // where a plain dismiss would throw; the isAdded check skips dialogs never shown.
            if (confirmDialog!!.isAdded) {
                confirmDialog?.dismissAllowingStateLoss()
            }
        }
        // Dropping the reference stops the destroyed activity from holding the dialog.
        confirmDialog = null
    }

    val deleteAccountPopupName = "delete_account_confirm_first_pop_up"
    val logoutPopupName = "log_out_confirm_pop_up"
    val cancelButton = "cancel"
    val deleteButton = "delete"
    val confirmButton = "confirm"
    private val disposer = Disposer()

    companion object {
        const val DEFAULT_VALUE = 0
        // Being in the companion, it cannot read the instance name fields, so callers pass them
        // in: trackPopupClick(logoutPopupName, confirmButton) reports alert_pop_up_click with
        // pop_up_name=log_out_confirm_pop_up and click_button=confirm.
        fun trackPopupClick(popupName: String, clickButton: String) {
            val extraJson = HashMap<String, String?>()
            extraJson["pop_up_name"] = popupName
            extraJson["click_button"] = clickButton
            ReportUtil.report("alert_pop_up_click", extraJson)
        }

    }
}
