package com.white.light.valvora.unlock

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.network.TestBackend
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import service.Result
import viewattach.PayWallViewRegistry

/** The coins panel of a locked episode (drama 1001, 30 coins an episode) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnLockViewTest {
    private val server = TestBackend.server
    /**
     * Codes delivered to the panel's callback, in order.
     */
    private val results = mutableListOf<Int>()
    /**
     * Read afresh from the backend map each time, so asserts see the latest balance.
     */
    private val user get() = server.backend.users["u_5003"]!!

    /**
     * Hands AppHost.waitFor the result codes and the request log as its first argument.
     */
    private fun waitFor(condition: () -> Boolean) = AppHost.waitFor({ "$results ${server.requests}" }, condition = condition)

    /** Signs in with this balance, and waits for the login's own wallet refresh, so that none lands after the unlock. */
    private fun signInWith(coins: Int, vouchers: Int) {
        user.coins = coins
        user.vouchers = vouchers
        AppHost.signIn("ivy@valvora.test")
        // -1 is the default when user_coins is absent, so the wait only ends once the login's
        // wallet refresh has stored this balance.
        waitFor { UserPreferencesRepository.getInstance().getInt("user_coins", -1) == coins }
    }

    private fun tapUnlock(chapterId: String) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = UnLockView(activity, dramaId = "1001", chapterId = chapterId, coins = 30, callback = object : Result {
            override fun onUnlockResult(code: Int, dramaId: String, chapterId: String) { results += code }
        })
        activity.setContentView(view)
        view.bindData(user.coins, user.vouchers, false)
        // Cleared after the panel is built, so only requests caused by the tap remain.
        server.requests.clear()
        view.findViewById<android.view.View>(R.id.unlockButton).performClick()
    }

    @Test
    fun aBalanceEqualToThePriceUnlocksAndSpendsIt() {
        signInWith(25, 5)

        tapUnlock("100104")

        // 25 coins plus 5 vouchers make exactly 30, so both reach 0 and the cached user_coins
        // follows to 0.
        waitFor { results.isNotEmpty() }
        assertEquals(listOf(1), results)
        assertEquals(0, user.coins)
        assertEquals(0, user.vouchers)
        assertEquals(0, UserPreferencesRepository.getInstance().getInt("user_coins", -1))
    }

    @Test
    fun aBalanceShortOfThePriceAsksForThePaywallWithoutUnlocking() {
        signInWith(24, 5)

        tapUnlock("100105")

        // Asserted straight after the tap with no wait; no trade/purchase request was sent, and
        // the balance stays at 24.
        assertEquals(listOf(3), results)
        assertEquals(emptyList<String>(), server.requests.filter { it.contains("trade/purchase") })
        assertEquals(24, user.coins)
    }

    @Test
    fun aPanelOnAPlayerPageOffTheWindowIsTakenOffWithItsRegistration() {
        val context = RuntimeEnvironment.getApplication()
        val player = FrameLayout(context)
        // Adds a plain View under a key, then removing by that same key must leave the player with
        // no children.
        PayWallViewRegistry.addToPlayer(player, View(context), "1002_100203")
        PayWallViewRegistry.removeFromPlayer("1002_100203")
        assertEquals(0, player.childCount)
    }
}
