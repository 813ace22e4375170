/*
 * Follows what happens after the back button on the in-player paywall of a locked episode. The
 * outcome depends on the store's products and the account's ad quota: a first-recharge popup, an
 * ad-retention popup, or a sticky panel. Every test signs in a brand-new account with an empty
 * store except for one coin pack. The helpers open the player, press back and find the views that
 * result. Each test ends by checking whether the episode at adapter position 2 is locked or
 * playing and what the backend has recorded.
 */
package com.white.light.valvora.paywall

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import app.paywall.handlers.PaywallPresenter
import app.payment.SequenceCounter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaywallView
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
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
    /**
     * Set again before each test to a nanoTime-based id, so no account is shared between tests.
     */
    private lateinit var userId: String
    private lateinit var list: RecyclerView
    private lateinit var page: View

    @Before
    fun signIn() {
        // A new account (no coins): the first-recharge offer is only for users who have not paid yet. It is
        // made on the backend first, so that the sign-in is not the upgrade of a guest that an earlier test left.
        userId = "u_exit${System.nanoTime()}"
        // Created on the backend with zeros before sign-in, so the account has no coins or ad
        // views yet.
        server.backend.users[userId] = Backend.User(userId, "$userId@valvora.test", "Exit", "google.com", 0, 0, System.currentTimeMillis())
        AppHost.signIn("$userId@valvora.test")
        // The store is reset after sign-in and holds only the 100-coin pack, so no first-recharge
        // offer can be priced unless a test adds it.
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
    }

    /** Back on the paywall that the player's unlock flow shows over its first locked episode, as PaywallView hands it to the exit overlay service. */
    private fun leaveThePlayer(beforeBack: () -> Unit = {}): FragmentActivity {
        // openLockedEpisode returns the list and the page, and the helpers below use both. The
        // beforeBack hook runs after the paywall is up and before back is pressed, which lets a
        // test arrange a backend failure.
        AppHost.openLockedEpisode("1002").let { (l, p) -> list = l; page = p }
        AppHost.shownPaywall(page)
        beforeBack()
        val activity = page.context as FragmentActivity
        activity.onBackPressedDispatcher.onBackPressed()
        return activity
    }

    /**
     * Reads the holder at adapter position 2 each time it is used; the cast fails if that position
     * is not bound.
     */
    private val locked get() = (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isLockedVideo()

    /** The first-recharge popup that an offer the store sells opens, over the paywall that stays on the page, hidden. */
    private fun firstRechargePopup(beforeBack: () -> Unit = {}): PaywallPresenter {
        // Adding the first-recharge product before leaving is what lets the offer be priced, so
        // the popup opens instead of the retention dialog.
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.first", ProductType.INAPP, Price("$0.99", 990_000, "USD")))
        leaveThePlayer(beforeBack)
        waitFor { ShadowDialog.getLatestDialog() is PaywallPresenter }
        val popup = ShadowDialog.getLatestDialog() as PaywallPresenter
        assertTrue(popup.isShowing && popup.product.productId == "coins_first")
        // The paywall view must still be on the page, since !! fails otherwise, but hidden under
        // the popup.
        assertFalse(AppHost.find(page, PaywallView::class.java)!!.isShown)
        return popup
    }

    private fun unlockPanel() = AppHost.find(page, UnLockView::class.java)

    @Test
    fun anOfferTheStoreSellsOpensTheFirstRechargePopupWhosePackUnlocksTheEpisode() {
        val popup = firstRechargePopup()
        assertTrue(locked && unlockPanel() == null)

        PlayStoreStandIn.setPurchase("valvora.coins.first")
        // The purchase flow's 500 ms throttle starts unset in a fresh app; the test clock starts over.
        SequenceCounter.counter.set(0)
        popup.findViewById<View>(R.id.btnSubscribe).performClick()

        waitFor { (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        // The account started at zero, so the coins and vouchers together, 200 + 100 − 40 = 260,
        // are all that the purchase and the unlock left.
        assertEquals(200 + 100 - 40, server.backend.users.getValue(userId).let { it.coins + it.vouchers })
        assertTrue(unlockPanel() == null && AppHost.find(page, PaywallView::class.java) == null)
    }

    /** The popup closed with the ad check failed: the paywall shows again. */
    @Test
    fun thePopupClosedWithoutAnAdCheckShowsThePaywallAgain() {
        // The 403 is set inside the hook, after the paywall shows and before back, so the ad-quota
        // request made on close is the one that fails.
        firstRechargePopup { server.failNext("ad/quota/v1", 403) }.findViewById<View>(R.id.btnClose).performClick()

        AppHost.shownPaywall(page)
        assertTrue(locked)
    }

    /** The popup closed with the ad quota used up: the sticky panel over the paywall's page. */
    @Test
    fun thePopupClosedWithTheAdQuotaUsedUpLeavesTheStickyPanel() {
        // Marks the whole quota as used, so closing the popup goes to the sticky panel rather than
        // back to the paywall.
        server.backend.users.getValue(userId).adUsed = 5
        firstRechargePopup().findViewById<View>(R.id.btnClose).performClick()

        waitFor { panel() != null }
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
        // The title is the retention string formatted with 0 used and 5 allowed.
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
        // Setting the last tap time far in the past makes the next tap fall outside the debounce
        // window whatever the current time is.
        ClickDebounce.lastClickTime = -10_000L
        panel.findViewById<View>(R.id.button_improve_btn).performClick()
        waitFor { (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        // The panel is removed from its parent once the rewarded ad has unlocked the episode, and
        // the backend records one ad used.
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
        // Set before back is pressed, so the retention popup is skipped altogether.
        server.backend.users.getValue(userId).adUsed = 5
        val activity = leaveThePlayer()

        waitFor { panel() != null }
        // getShownDialogs covers every dialog shown during the test, not only the latest one.
        assertFalse(ShadowDialog.getShownDialogs().any { it is RetentionDialog })
        assertFalse(panel()!!.findViewById<View>(R.id.button_improve_btn).isEnabled)

        activity.onBackPressedDispatcher.onBackPressed()
        // Checked right after back, with no wait.
        assertTrue(panel() == null)
        assertTrue(locked)
    }
}
