package com.white.light.valvora.paywall

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import app.paywall.handlers.PaywallPresenter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import retention.popup.RetentionDialog
import server.Backend
import ad.rewarded.RewardedAdLoader2
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import debounce.ClickDebounce

/** Leaving the player from the in-player paywall: the first-recharge popup when there is an offer, else the ad-retention popup. */
@RunWith(RobolectricTestRunner::class)
class ExitOverlayTest {
    private val server = TestBackend.server
    private lateinit var userId: String
    private lateinit var list: RecyclerView
    private lateinit var page: View

    @Before
    fun signIn() {
        // A new account (no coins): the first-recharge offer is only for users who have not paid yet. It is
        // made on the backend first, so that the sign-in is not the upgrade of a guest that an earlier test left.
        userId = "u_exit${System.nanoTime()}"
        server.backend.users[userId] = Backend.User(userId, "$userId@valvora.test", "Exit", "google.com", 0, 0, System.currentTimeMillis())
        AppHost.signIn("$userId@valvora.test")
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
    }

    /** Back on the paywall that the player's unlock flow shows over its first locked episode, as PaywallView hands it to the exit overlay service. */
    private fun leaveThePlayer(): FragmentActivity {
        AppHost.openLockedEpisode("1002").let { (l, p) -> list = l; page = p }
        AppHost.shownPaywall(page)
        val activity = page.context as FragmentActivity
        activity.onBackPressedDispatcher.onBackPressed()
        return activity
    }

    private val locked get() = (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isLockedVideo()

    @Test
    fun anOfferTheStoreSellsOpensTheFirstRechargePopup() {
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.first", ProductType.INAPP, Price("$0.99", 990_000, "USD")))

        leaveThePlayer()

        waitFor { ShadowDialog.getLatestDialog() is PaywallPresenter }
        val popup = ShadowDialog.getLatestDialog() as PaywallPresenter
        assertTrue(popup.isShowing)
        assertTrue(popup.product.productId == "coins_first")
        assertTrue(locked)
    }

    /** The sticky retention panel over the player's page, once it shows. */
    private fun panel() = AppHost.find(page, PlayerStickyRetentionView::class.java)

    /**
     * No offer, but ad quota left (0 of the backend's 5 used): the retention popup; its close leaves
     * the sticky panel over the player, whose watch-ad unlocks the episode through the rewarded ad.
     */
    @Test
    fun withoutAnOfferTheRetentionPopupShowsItsCloseLeavesTheStickyPanelWhoseAdUnlocks() {
        val activity = leaveThePlayer()

        waitFor { ShadowDialog.getLatestDialog() is RetentionDialog }
        val popup = ShadowDialog.getLatestDialog() as RetentionDialog
        assertTrue(popup.isShowing)
        assertEquals(popup.context.getString(R.string.retention_popup_title, 0, 5),
            popup.findViewById<TextView>(R.id.title_text).text.toString())
        assertTrue(locked)

        popup.findViewById<View>(R.id.close_button).performClick()
        waitFor { panel() != null }
        assertFalse(popup.isShowing)
        val panel = panel()!!
        assertEquals(panel.context.getString(R.string.valvora_free_watch_count, 0, 5),
            panel.findViewById<TextView>(R.id.restore_time_text).text.toString())

        // The player starts the rewarded ads; the tap window is process-wide, so an earlier tap is cleared.
        ServiceLocator.get(RewardedAdLoader2::class.java)!!.init(activity)
        ClickDebounce.lastClickTime = -10_000L
        panel.findViewById<View>(R.id.button_improve_btn).performClick()
        waitFor { (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        assertTrue(panel.parent == null)
        assertEquals(1, server.backend.users.getValue(userId).adUsed)
    }

    /** The retention popup's watch-ad unlocks the episode through the rewarded ad. */
    @Test
    fun theRetentionPopupsWatchAdUnlocksTheEpisode() {
        val activity = leaveThePlayer()
        waitFor { ShadowDialog.getLatestDialog() is RetentionDialog }
        ServiceLocator.get(RewardedAdLoader2::class.java)!!.init(activity)
        ClickDebounce.lastClickTime = -10_000L

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.watch_ad_button).performClick()

        waitFor { !locked && (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        assertEquals(1, server.backend.users.getValue(userId).adUsed)
    }

    /** The ad quota used up (5 of 5): no popup; the sticky panel shows at once, its watch-ad off, and back leaves it, the episode locked. */
    @Test
    fun withTheAdQuotaUsedUpTheStickyPanelShowsAtOnceWithItsWatchAdOff() {
        server.backend.users.getValue(userId).adUsed = 5
        val activity = leaveThePlayer()

        waitFor { panel() != null }
        assertFalse(ShadowDialog.getShownDialogs().any { it is RetentionDialog })
        assertFalse(panel()!!.findViewById<View>(R.id.button_improve_btn).isEnabled)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(panel() == null)
        assertTrue(locked)
    }
}
