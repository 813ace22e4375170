/*
 * Drives the player's locked-episode flows under Robolectric. Each test writes the backend user's
 * record (coins, vouchers, unlocks, ads used) straight onto TestBackend's server and opens a drama
 * through AppHost. It then clicks the unlock panel, paywall or login panel, polls with waitFor,
 * and checks both the views and the backend record. The user and the login service are read
 * through getters, so every use sees the current objects. Before each test the account is signed
 * in and the saved auto-unlock flag is set to false, and openLockedEpisode resets the record
 * before it opens the player.
 */
package com.white.light.valvora.unlock

import ad.rewarded.RewardedAdLoader2
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.impl.LoginService
import app.network.TestBackend
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.quick.qt.analytics.QtTrackAgent
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallRepository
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A locked episode in the player goes through the unlock service (UnLockServiceImpl) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UnlockFlowTest {
    private val server = TestBackend.server
    /**
     * Looked up again on every use rather than cached; the !! throws if the backend holds no
     * u_5003 record.
     */
    private val user get() = server.backend.users["u_5003"]!!
    private val login get() = ServiceLocator.get(LoginService::class.java)!!

    /**
     * The message lambda appends every request the server has recorded, so a timeout shows how far
     * the flow got.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        AppHost.waitFor({ "timed out waiting for $what: ${server.requests}" }, condition = condition)

    @Before
    fun signIn() {
        AppHost.signIn("ivy@valvora.test")
        // Saved as false before each test, so no test inherits the value an earlier one left in
        // the preferences.
        UserPreferencesRepository.getInstance().saveBoolean("user_auto_unlock_status", false)
    }

    /** [drama] (2 free episodes) opened on its first locked episode, with [coins] and no unlocks or ads used on the backend. */
    private fun openLockedEpisode(drama: String, coins: Int): Pair<RecyclerView, View> {
        // Resetting before the player opens keeps one test's charges, unlocks and ad views from
        // leaking into the next.
        user.coins = coins
        user.vouchers = 0
        user.unlocked.clear()
        user.adUsed = 0
        return AppHost.openLockedEpisode(drama)
    }

    private fun fetchWallet() = AppHost.fetchWallet()

    private fun <T : View> find(root: View, type: Class<T>): T? = AppHost.find(root, type)

    /**
     * The drama's two free episodes sit at adapter positions 0 and 1, so position 2 is the first
     * locked one. The cast throws if that holder is not laid out, since
     * findViewHolderForAdapterPosition then gives null.
     */
    private fun playing(list: RecyclerView) = (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying()


    @Test
    fun enoughCoinsUnlockTheLockedEpisodeWhichThenPlays() {
        // 40 coins an episode.
        val (list, page) = openLockedEpisode("1002", 100)

        val panel = find(page, UnLockView::class.java)!!
        panel.findViewById<View>(R.id.unlockButton).performClick()

        waitFor("the episode playing") { playing(list) }
        // 100 coins less one 40-coin episode leaves 60.
        assertEquals(60, user.coins)
        // Once the episode is unlocked, the unlock panel is gone from the page.
        assertEquals(null, find(page, UnLockView::class.java))
        assertEquals(4, list.adapter?.itemCount)
    }

    /** Another drama's player opened over the first one: back on the first, its locked episode is priced and charged as its own. */
    @Test
    fun aLockedEpisodeReachedAfterAnotherDramasPlayerHasItsOwnPrice() {
        user.coins = 100
        user.unlocked.clear()
        fetchWallet()
        val list = AppHost.openPlayer("valvora://player?drama_id=1002")
        // The player for 1003 is opened on top of the first; the check below goes back to the
        // first list's locked page.
        AppHost.openPlayer("valvora://player?drama_id=1003")

        val panel = find(AppHost.lockedPage(list), UnLockView::class.java)!!
        // 40 is 1002's per-episode price, so the first list's panel must not take on the price of
        // 1003, the player opened last.
        assertEquals(panel.context.getString(R.string.bind_chapter_price_coins, "40"), panel.findViewById<TextView>(R.id.priceText).text.toString())
    }

    @Test
    fun anEpisodeUnlockedWithCoinsAndOpenedAgainReportsItsCoinUnlock() {
        // The event list may already hold first frames, so each wait compares against a count
        // taken just before its step. Only chapter 100203, the one reopened below, is counted.
        val played = { QtTrackAgent.getEvents("video_first_frame").filter { it["video_id"] == "100203" } }
        val earlier = played().size
        val (_, page) = openLockedEpisode("1002", 100)
        find(page, UnLockView::class.java)!!.findViewById<View>(R.id.unlockButton).performClick()
        // Waits for both the backend unlock and a new first frame, so the episode has played here
        // before its screen is finished.
        waitFor("the unlock and its first frame here") { user.unlocked.isNotEmpty() && played().size > earlier }
        (page.context as Activity).finish()

        val before = played().size
        AppHost.openPlayer("valvora://player?drama_id=1002&chapter_id=100203")
        waitFor("its first frame") { played().size > before }
        assertEquals("CoinOrTicket", played().last()["unlock_method"])
    }

    /** The store stand-in sells the 100-coin pack and the weekly VIP. */
    private fun storeProducts() {
        // Cleared first so that products added by other tests don't reach the paywall.
        PlayStoreStandIn.reset()
        // The amount is in micros: 1_990_000 micros is 1.99 USD, matching the formatted "$1.99".
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
        PlayStoreStandIn.addProduct(StoreProduct("valvora.vip.week", ProductType.SUBS, Price("$9.99", 9_990_000, "USD")))
    }

    private fun texts(view: View) = AppHost.visibleTexts(view)

    // A screen tall enough for the paywall's whole product grid.
    @Test
    @Config(qualifiers = "h1600dp")
    fun tooFewCoinsSlideInThePaywallWithTheStoreProductsTheBalanceAndTheAdBar() {
        storeProducts()
        // Read before opening, so the check below proves that this test added exactly one paywall
        // view.
        val viewsBefore = PaywallRepository.paywallViewCount
        val (list, page) = openLockedEpisode("1003", 10)

        // Its show animation ends and it stays.
        val paywall = AppHost.shownPaywall(page)
        // The paywall shows "$ 1.99" with a space, unlike the store's formatted "$1.99"; "10" is
        // the balance just set.
        waitFor("the products and the balance") { "$ 1.99" in texts(paywall) && "10" in texts(paywall) }
        // The weekly VIP's price carries a "/W" suffix.
        assertTrue(texts(paywall).toString(), "$ 9.99" in texts(paywall) && "/W" in texts(paywall))
        assertTrue(texts(paywall).toString(), paywall.context.getString(R.string.pp_ad_bar_title, 1, 0, 5) in texts(paywall))
        // Each balance number has its own mark, and a product's texts are light on the dark sheet.
        assertTrue(listOf(R.id.tvCoinBalance, R.id.tvVoucherBalance).all { paywall.findViewById<TextView>(it).compoundDrawablesRelative[0] != null })
        // A luminance above 0.5 puts the product name's text color on the light side.
        assertTrue(Color.luminance(paywall.findViewById<TextView>(R.id.tvProductName).currentTextColor) > 0.5f)
        assertEquals(viewsBefore + 1, PaywallRepository.paywallViewCount)
        // Nothing was charged: the episode at position 2 is still locked and the balance still 10.
        assertTrue((list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isLockedVideo())
        assertEquals(10, user.coins)
    }

    @Test
    fun aRewardedAdFromThePaywallAdBarUnlocksTheEpisodeWhichThenPlays() {
        val (list, page) = openLockedEpisode("1003", 10)
        val paywall = AppHost.shownPaywall(page)
        ServiceLocator.get(RewardedAdLoader2::class.java)!!.init(page.context)

        paywall.findViewById<View>(R.id.paywallAdBarButton).performClick()

        waitFor("the episode playing") { playing(list) }
        // One ad used and the balance unchanged means the ad, not coins, paid for the unlock.
        assertEquals(1, user.adUsed)
        assertEquals(10, user.coins)
    }

    @Test
    fun aGuestGetsTheLoginPanelOverTheLockedEpisodeAndOnceLoggedInTheUnlock() {
        // The account screen's logout leaves the device's guest session; the sign-in's user info, which saves its user id, came in first.
        waitFor("the sign-in's user info") { login.getUserInfo()?.email == user.email }
        login.logout()
        login.loadUserInfoFlow(null)
        // The guest session counts as ready once the saved user id no longer equals the signed-in
        // user's id.
        waitFor("the guest session") { UserPreferencesRepository.getInstance().getUserId() != user.id }
        val (_, page) = openLockedEpisode("1002", 100)
        val panel = find(page, CheckLoginView::class.java)!!
        // The guest gets only the login panel; the unlock panel is not on the page.
        assertEquals(null, find(page, UnLockView::class.java))

        // Its login action asks the login service for the login page.
        panel.findViewById<View>(R.id.btn_confirm).performClick()
        // nextStartedActivity takes the activity that the click started off Robolectric's queue;
        // its data is the login link.
        val loginPage = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data!!
        // The login link has the host "login", and enter_from=player names where the request came
        // from.
        assertEquals("login" to "player", loginPage.host to loginPage.getQueryParameter("enter_from"))

        // Logged in there, the panel goes on to the unlock.
        signIn()
        fetchWallet()
        // The same panel's button, clicked once logged in, replaces the login panel with the
        // unlock panel.
        panel.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("the unlock panel") { find(page, UnLockView::class.java) != null }
        assertEquals(null, find(page, CheckLoginView::class.java))
    }
}
