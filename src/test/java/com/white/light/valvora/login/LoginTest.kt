/*
 * Drives login from the login screen through each sign-in provider to the backend, and also
 * logout. Before each test a fresh guest session is made and awaited, and every test's wait covers
 * the profile refresh that follows a login. This keeps a late reply from changing the next test's
 * account. Tests check the outcome through LoginService and UserPreferencesRepository, and through
 * the backend's record of each user's login source.
 */
package com.white.light.valvora.login

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import com.facebook.FacebookActivity
import com.white.light.popkon.R
import com.white.light.popkon.login.LoginOrSignupActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.UserPreferencesRepository
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Login from the login screen through a sign-in stand-in to the backend stand-in, and logout. The
 * stand-ins' account is the data set's user u_5001 (mia@valvora.test, 120 coins).
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = TestBackend.server
    /**
     * Looked up on every access instead of held, so each test uses whatever the ServiceLocator
     * holds at that time; !! throws if nothing is registered.
     */
    private val service: LoginService get() = ServiceLocator.get(LoginService::class.java)!!
    private val prefs = UserPreferencesRepository.getInstance()

    /**
     * The app starts with the device's guest session, this call's own: another answer that gives the
     * guest (a 401's token refresh of a request still out) would otherwise end the wait while this
     * one, still out, lands after the test's login and logs it out.
     */
    @Before
    fun guestSession() {
        // Clearing the saved login data, the email and the login flag first means loadUserInfoFlow
        // starts from no session.
        prefs.saveLoginData(null)
        prefs.remove("user_email")
        prefs.saveBoolean("is_login", false)
        var guest: Any? = null
        service.loadUserInfoFlow(object : LoginCallback<Any?> {
            override fun onResult(result: Any?) { guest = result }
            override fun onError(code: Int, message: String?) = Unit
        })
        // Both halves are needed. The callback must have answered, and the stored user id must
        // belong to a backend user whose login source is "guest"; a null id or an unknown user
        // fails the check.
        waitFor { guest != null && prefs.getUserId()?.let { server.backend.users[it]?.loginSource } == "guest" }
    }

    /** The profile tab asks for the login page, which comes through DeepLinkActivity. */
    private fun loginScreen(): LoginOrSignupActivity {
        val app = RuntimeEnvironment.getApplication()
        service.sendLoginBroadcast(app, "profile")
        // The broadcast makes the app start an activity. The shadow application records that
        // start, and nextStartedActivity takes it so AppHost can launch it, and the cast fails if
        // it is not the login screen.
        return AppHost.start(shadowOf(app).nextStartedActivity) as LoginOrSignupActivity
    }

    /** TikTok's answer on its app link opens the activity that the manifest gives the link. */
    private fun openTikTokAnswer(link: Intent) = AppHost.start(link.setComponent(
        RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) }))

    @Test
    fun facebookLoginEndsLoggedInAsTheSignedInUser() {
        val screen = loginScreen()
        // The Facebook and TikTok tests tap mTvOther before their own button; the Google test does
        // not.
        screen.mTvOther.performClick()
        screen.findViewById<View>(R.id.btn_login_facebook).performClick()

        // Facebook's login screen answers for its account; the result comes back to the login screen.
        val request = shadowOf(screen).nextStartedActivityForResult
        // The activity started for a result is run with its own intent, and the result it sets is
        // handed back to the login screen's receiveResult.
        val facebook = shadowOf(Robolectric.buildActivity(FacebookActivity::class.java, request.intent).setup().get())
        shadowOf(screen).receiveResult(request.intent, facebook.resultCode, facebook.resultIntent)

        // The login's profile refresh too, so that its answer cannot land in the next test.
        waitFor { service.isLoggedIn() && prefs.getUserWallet().walletBalanceInfo?.coins == 120 && prefs.getUserInfo()?.email == "mia@valvora.test" }
        // The account id, the wallet's 120 coins and the email together identify the data set's
        // account u_5001.
        assertEquals("u_5001", service.getUserId())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun googleLoginEndsLoggedInAsTheGoogleAccount() {
        val screen = loginScreen()
        screen.findViewById<View>(R.id.btn_login_google).performClick()

        // Credential Manager's answer is the Google credential stand-in's account (Mia).
        waitFor { service.isLoggedIn() && prefs.getUserWallet().walletBalanceInfo?.coins == 120 && prefs.getUserInfo()?.email == "mia@valvora.test" }
        assertEquals("u_5001", service.getUserId())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aGuestsFirstTikTokLoginEndsLoggedInAsTheGuestsAccount() {
        // Read before login so the test can show that the login kept this same account id.
        val guest = prefs.getUserId()
        val screen = loginScreen()
        screen.mTvOther.performClick()
        screen.findViewById<View>(R.id.btn_login_tiktok).performClick()
        // The intent the TikTok button started is opened as its answer, through the activity the
        // manifest assigns to the link; resolveActivity must find one or !! throws.
        openTikTokAnswer(shadowOf(screen).nextStartedActivity)

        // A new account: the backend keeps the guest's account (history, favourites, coins) for it.
        waitFor({ prefs.getUserInfo() }) { service.isLoggedIn() && prefs.getUserInfo()?.loginSource == "tiktok.com" }
        // The login keeps the guest's account id; it does not switch to another account.
        assertEquals(guest, service.getUserId())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRefusedTikTokLoginTellsTheUser() {
        val screen = loginScreen()
        // The screen's own redirect URI, with an error query, reaches the same link handler as an
        // answer that grants access.
        openTikTokAnswer(Intent(Intent.ACTION_VIEW, Uri.parse(screen.getString(R.string.tt_redirect_uri) + "?error=access_denied")))

        // Checked with no wait, right after the link's activity has started.
        assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(service.isLoggedIn())
    }

    @Test
    fun logoutLeavesTheAccountForTheDeviceGuest() {
        var loggedIn: LoginData? = null
        service.loginByAccount("firebase-id-token", "mia@valvora.test", true, object : LoginCallback<LoginData> {
            override fun onResult(result: LoginData?) { loggedIn = result }
            override fun onError(code: Int, message: String?) = Unit
        })
        // The login's callback comes before its profile refresh (loginFlow) has answered; a logout
        // while that refresh is still out would have its answer write the old account back.
        waitFor { loggedIn != null && service.isLoggedIn() && prefs.getUserInfo()?.email == "mia@valvora.test" }

        // The account screen's logout: the providers' sessions end, then the device's own session.
        service.logout()
        // A null callback is passed because the test watches the stored user id rather than a
        // result.
        service.loadUserInfoFlow(null)

        waitFor { prefs.getUserId() != "u_5001" }
        assertFalse(service.isLoggedIn())
        // The guest session has its own access token, different from the logged-in one.
        assertNotEquals(loggedIn!!.accessToken, prefs.getAccessToken())
        // The id now stored belongs to a backend user with the "guest" login source; !! fails if
        // the backend has no such user.
        assertEquals("guest", server.backend.users[prefs.getUserId()]!!.loginSource)
    }
}
