package com.white.light.valvora.profile

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The profile tab's page: the signed-in user and wallet from the backend stand-in and the menu
 * rows; when the backend fails, the profile cached by the last load.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileLoadTest {
    private val server = TestBackend.server

    /**
     * Rows lacking a given view add nothing for it, so the result is the header's nickname and
     * coin text, then one label per menu row, in row order.
     */
    private fun texts(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).flatMap { i ->
            val row = list.getChildAt(i)
            listOf(R.id.tv_nick_name, R.id.tv_coins, R.id.tv_menu_text).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }
        }
    }

    @Test
    fun showsTheBackendsUserThenTheCachedProfileWhenTheBackendFails() {
        AppHost.signIn("mia@valvora.test")
        // A name the login's own profile fetch has not cached: only the page's load can show it.
        server.backend.users["u_5001"]!!.nickName = "Mia A."

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val page = ProfileFragment()
        // commitNow adds the fragment synchronously, so its list exists when findViewById runs
        // next.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val list = host.get().findViewById<RecyclerView>(R.id.profile_rv)!!
        waitFor { "Mia A." in texts(list) }
        assertEquals(listOf("Mia A.", "120 Coins", "Earn free episodes", "Feedback", "Account settings", "About"), texts(list))

        // The backend now has another name but fails the user request: the cached profile shows.
        server.backend.users["u_5001"]!!.nickName = "Mia B."
        server.failNext("user/info/v1", 403)
        // Keeps the adapter's current item list so the wait below can spot the reload by identity,
        // since the reloaded items may be equal in content.
        val shown = page.adapter!!.items
        // Pausing and resuming the host makes the page load again, and that reload hits the
        // failing request.
        host.pause().resume()
        waitFor { page.adapter!!.items !== shown }
        assertEquals("Mia A.", texts(list).first())
    }
}
