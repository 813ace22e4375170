package com.white.light.valvora.unlock

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.paywall.ui.PaywallView
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A locked episode in the player goes through the unlock service (UnLockServiceImpl) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnlockFlowTest {
    private val server = TestBackend.server
    private val user get() = server.backend.users["u_5003"]!!
    private val login get() = ServiceLocator.get(LoginService::class.java)!!

    private fun waitFor(what: String, condition: () -> Boolean) =
        AppHost.waitFor({ "timed out waiting for $what: ${server.requests}" }, condition = condition)

    @Before
    fun signIn() {
        AppHost.signIn("ivy@valvora.test")
        UserPreferencesRepository.getInstance().saveBoolean("user_auto_unlock_status", false)
    }

    /** [drama] (2 free episodes) opened on its first locked episode, with the wallet the backend holds. */
    private fun openLockedEpisode(drama: String, coins: Int): Pair<RecyclerView, View> {
        user.coins = coins
        user.vouchers = 0
        fetchWallet()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=$drama&module_name=discover"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
        val activity = AppHost.start(link) as AUIShortVideoListActivity
        val list = activity.findViewById<RecyclerView>(R.id.rv_recycler_view)
        waitFor("the episodes") { list.adapter?.itemCount == 3 }
        list.smoothScrollToPosition(2)
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        waitFor("the locked page") { list.findViewHolderForAdapterPosition(2) != null }
        return list to list.findViewHolderForAdapterPosition(2)!!.itemView
    }

    private fun fetchWallet() {
        var wallet: ProfileBase.ProfileWallet? = null
        login.fetchProfileWallet(null, object : LoginCallback<ProfileBase.ProfileWallet> {
            override fun onResult(result: ProfileBase.ProfileWallet?) { wallet = result }
            override fun onError(code: Int, message: String?) = Unit
        })
        waitFor("the wallet") { wallet != null }
    }

    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun enoughCoinsUnlockTheLockedEpisodeWhichThenPlays() {
        // 40 coins an episode.
        val (list, page) = openLockedEpisode("1002", 100)

        val panel = find(page, UnLockView::class.java)!!
        panel.findViewById<View>(R.id.unlockButton).performClick()

        waitFor("the episode playing") { (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        assertEquals(60, user.coins)
        assertEquals(null, find(page, UnLockView::class.java))
        assertEquals(4, list.adapter?.itemCount)
    }

    @Test
    fun tooFewCoinsOpenThePaywallOverTheLockedEpisode() {
        val (list, page) = openLockedEpisode("1003", 10)

        waitFor("the paywall") { find(page, PaywallView::class.java) != null }
        // Its show animation ends and it stays.
        repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertTrue(find(page, PaywallView::class.java) != null)
        assertTrue((list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isLockedVideo())
        assertEquals(10, user.coins)
    }

    @Test
    fun aGuestGetsTheLoginPanelOverTheLockedEpisodeAndOnceLoggedInTheUnlock() {
        // The account screen's logout leaves the device's guest session.
        login.logout()
        login.loadUserInfoFlow(null)
        waitFor("the guest session") { UserPreferencesRepository.getInstance().getUserId() != user.id }
        val (_, page) = openLockedEpisode("1002", 100)
        val panel = find(page, CheckLoginView::class.java)!!
        assertEquals(null, find(page, UnLockView::class.java))

        // Its login action asks the login service for the login page.
        panel.findViewById<View>(R.id.btn_confirm).performClick()
        val loginPage = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!
        assertEquals("login" to "player", loginPage.host to loginPage.getQueryParameter("enter_from"))

        // Logged in there, the panel goes on to the unlock.
        signIn()
        fetchWallet()
        panel.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("the unlock panel") { find(page, UnLockView::class.java) != null }
        assertEquals(null, find(page, CheckLoginView::class.java))
    }
}
