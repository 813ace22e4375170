package com.white.light.valvora.profile

import app.callback.LoginCallback
import app.di.lazy.ProfilePresenter2
import app.di.lazy.ProfileView
import app.login.impl.LoginService
import app.network.TestBackend
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.ProfileBase
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The profile tab's load: the signed-in user and wallet from the backend stand-in, then, when the
 * backend fails, the profile cached by the last load.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileLoadTest {
    private val server = TestBackend.server

    private class Screen : ProfileView {
        var rows: List<ProfileBase>? = null
        override fun showProfiles(profiles: List<ProfileBase>) {
            rows = profiles
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun loadsFromTheBackendThenFallsBackToTheCachedProfile() {
        var session: LoginData? = null
        ServiceLocator.get(LoginService::class.java)!!.loginByAccount("firebase-id-token", "mia@valvora.test", true,
            object : LoginCallback<LoginData> {
                override fun onResult(result: LoginData?) { session = result }
                override fun onError(code: Int, message: String?) = Unit
            })
        waitFor { session != null }

        // A name the login's own profile fetch has not cached: only the presenter's load can show it.
        server.backend.users["u_5001"]!!.nickName = "Mia A."
        val screen = Screen()
        val presenter = ProfilePresenter2().apply { attachView(screen) }
        presenter.loadProfile()
        waitFor { screen.rows != null }
        val user = screen.rows!![0] as ProfileBase.UserInfoData
        assertEquals("Mia A.", user.nickName)
        assertEquals(120, user.wallet?.walletBalanceInfo?.coins)
        assertEquals(4, screen.rows!!.count { it is ProfileBase.ProfileItem })

        // The backend now has another name but fails the user request: the cached profile shows.
        server.backend.users["u_5001"]!!.nickName = "Mia B."
        server.failNext("user/info/v1", 403)
        screen.rows = null
        presenter.loadProfile()
        waitFor { screen.rows != null }
        assertEquals("Mia A.", (screen.rows!![0] as ProfileBase.UserInfoData).nickName)
        assertEquals("u_5001", (screen.rows!![0] as ProfileBase.UserInfoData).userId)
        presenter.destroy()
    }
}
