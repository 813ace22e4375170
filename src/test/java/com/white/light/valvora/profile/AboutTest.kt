/*
 * Starts the about screen and checks, in one sequence, the version label, the licence row
 * launching the open-source licences screen, and the five-tap gesture on the top icon that opens
 * the debug info screen. nextStartedActivity pops the shadow's queue of started intents, so each
 * check only sees intents sent after the one before it.
 */
package com.white.light.valvora.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.license.LicenseStateStore
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.profile.setting.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The about screen: the app's version; the licence row opens the licence screen; five quick taps on the icon open debug info. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @Test
    fun licenceRowAndTopIconTaps() {
        val app = RuntimeEnvironment.getApplication()
        val activity = AppHost.start(Intent(app, AboutActivity::class.java))
        assertEquals("V 1.1.7", activity.findViewById<TextView>(R.id.tv_version).text.toString())

        activity.findViewById<View>(R.id.view_license)!!.performClick()
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The licence tap also sets LicenseStateStore.state to 2.
        assertEquals(2, LicenseStateStore.state)

        val icon = activity.findViewById<View>(R.id.iv_top_icon)!!
        // The licence intent was already popped, so the null check proves four taps start nothing,
        // while the fifth starts the debug screen, named here by string.
        repeat(4) { icon.performClick() }
        assertNull(shadowOf(activity).nextStartedActivity)
        icon.performClick()
        assertEquals("com.white.light.valvora.profile.setting.DebugInfoActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
