package com.white.light.valvora.profile

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.MainActivity
import com.white.light.valvora.R
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.profile.setting.DebugInfoActivity
import com.white.light.valvora.profile.setting.MyAccountActivity
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The settings screen (valvora://profile/setting) and the my-account screen it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = TestBackend.server
    /**
     * Looked up from ServiceLocator on every access instead of being held.
     */
    private val service: LoginService get() = ServiceLocator.get(LoginService::class.java)!!
    private val prefs = UserPreferencesRepository.getInstance()

    /** The device's guest session, loaded to the end. */
    private fun guestSession() {
        // Asks the login service for the user and waits until its callback delivers a non-null
        // result; errors are ignored, so a failing load ends in the wait's timeout.
        var session: Any? = null
        service.loadUserInfoFlow(object : LoginCallback<Any?> {
            override fun onResult(result: Any?) { session = result }
            override fun onError(code: Int, message: String?) = Unit
        })
        waitFor { session != null }
    }

    /**
     * Routes the link explicitly through DeepLinkActivity; callers use the returned activity as
     * the screen the link leads to.
     */
    private fun open(link: String) =
        AppHost.start(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java))

    @Test
    fun autoplaySwitchIsSentAndRolledBackWhenTheBackendFails() {
        guestSession()
        // Starts with autoplay stored as off, so the first tap turns it on.
        prefs.saveBoolean("user_auto_unlock_status", false)
        val screen = open("valvora://profile/setting")
        val switch = screen.findViewById<android.view.View>(R.id.view_autoplay).findViewById<SwitchCompat>(R.id.switchView)
        // Reads the backend record afresh on each call, keyed by the currently stored user id.
        val user = { server.backend.users[prefs.getUserId()]!! }

        switch.performClick()
        waitFor { user().autoUnlock && prefs.isAutoUnlockStatus() }
        assertTrue(switch.isChecked)

        // The next profile update fails with 500. The second tap tries to turn autoplay off, and
        // the switch returns to on while the backend stays on and a toast appears.
        server.failNext("user/profile/v1", 500)
        switch.performClick()
        waitFor { switch.isChecked }
        assertTrue(user().autoUnlock)
        assertNotNull(ShadowToast.getLatestToast())
    }

    @Test
    fun accountRowOpensMyAccountWhoseLogoutReturnsToTheProfileTabAsGuest() {
        AppHost.signIn("mia@valvora.test")
        // Also waits for the stored profile to carry the signed-in email, so the account screen
        // acts on that user.
        waitFor { service.isLoggedIn() && prefs.getUserInfo()?.email == "mia@valvora.test" }

        // Created first so the home link at the end has a running main screen to deliver to.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val settings = open("valvora://profile/setting")
        settings.findViewById<android.view.View>(R.id.view_account).performClick()
        val account = AppHost.start(shadowOf(settings).nextStartedActivity) as MyAccountActivity

        account.findViewById<android.view.View>(R.id.logoutView).performClick()
        // Runs queued main-thread work so the confirmation dialog shown by the logout tap exists.
        ShadowLooper.idleMainLooper()
        account.confirmDialog!!.requireView().findViewById<android.view.View>(R.id.positiveButton).performClick()
        waitFor { shadowOf(account).peekNextStartedActivity() != null }

        assertFalse(service.isLoggedIn())
        // After logout, the stored user id points at a backend record whose login source is guest.
        assertEquals("guest", server.backend.users[prefs.getUserId()]!!.loginSource)
        // The home link goes through DeepLinkActivity to the running main screen.
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
        // Delivers the forwarded intent to the existing main screen as a new intent, which must
        // switch the pager to index 2.
        main.newIntent(shadowOf(link).nextStartedActivity)
        assertEquals(2, main.get().viewPager.currentItem)
    }

    @Test
    fun debugInfoShowsTheSessionsTokensAndCopiesThem() {
        guestSession()
        // The screen shows the session it opens with; the foreground's token refresh renews it after.
        val (token, user) = prefs.getAccessToken() to prefs.getUserId()
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), DebugInfoActivity::class.java))
        val text = screen.findViewById<TextView>(R.id.debug_content).text.toString()
        assertTrue(text, text.contains("access_token: $token"))
        assertTrue(text, text.contains("UserId: $user"))
        // Copy all must place the full debug text as the first item of the primary clip.
        screen.findViewById<TextView>(R.id.copy_all).performClick()
        val clipboard = screen.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
