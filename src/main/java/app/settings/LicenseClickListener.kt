/*
 * For type 0, opens the open-source licenses screen from the about screen. First it sets that
 * screen's title and registers lifecycle callbacks that react when the screen is destroyed. The
 * license state is set to 2 before the launch, and OssLicenseLifecycleCallbacks sets it to 1
 * afterwards.
 */
package app.settings

import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import appcontext.AppContextHolder
import app.license.LicenseStateStore
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.white.light.valvora.R
import com.white.light.valvora.profile.setting.AboutActivity

/**
 * Type 0 expects an AboutActivity target.
 */
class LicenseClickListener(val target: KeyEvent.Callback, val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val aboutActivity: Context = target as AboutActivity
                OssLicensesMenuActivity.setActivityTitle(aboutActivity.getString(R.string.hyview_mine_resetting))
                val app = AppContextHolder.getApp()
                // The app holder's context is preferred, with the stored context as a fallback; if
                // neither exists, the click throws.
                val applicationContext: Context = if (app != null) {
                    app.applicationContext
                } else {
                    AppContextHolder.context
                        ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
                }
                // The cast requires the application context to be an Application, which is needed
                // to register lifecycle callbacks.
                val application = applicationContext as Application
                // A new callback is registered on each click, and each one removes itself once a
                // licenses screen is destroyed.
                application.registerActivityLifecycleCallbacks(OssLicenseLifecycleCallbacks(application))
                LicenseStateStore.setState(2)
                aboutActivity.startActivity(Intent(aboutActivity, OssLicensesMenuActivity::class.java))
            }
        }
    }
}
