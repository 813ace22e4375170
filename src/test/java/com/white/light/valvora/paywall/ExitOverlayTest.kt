package com.white.light.valvora.paywall

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.TestBackend
import app.paywall.ads.PaywallViewPresenter
import app.paywall.handlers.PaywallPresenter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaywallView
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import retention.popup.RetentionDialog
import ad.rewarded.RewardedAdLoader2
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import debounce.ClickDebounce

/** Leaving the player from the in-player paywall: the first-recharge popup when there is an offer, else the ad-retention popup. */
@RunWith(RobolectricTestRunner::class)
class ExitOverlayTest {
    private val server = TestBackend.server
    private var exited = false
    private var adUnlocked = false
    private lateinit var userId: String

    @Before
    fun signIn() {
        // A new account: the first-recharge offer is only for users who have not paid yet.
        val session = AppHost.signIn("exit${System.nanoTime()}@valvora.test")
        userId = session.userId!!
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
    }

    /** The back press on a shown paywall, as PaywallView hands it to the exit overlay service. */
    private fun leaveThePlayer(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        val paywall = PaywallView(activity, activity = activity, dramaId = "d_1001", coinBalance = 60, onAdUnlockSuccess = { adUnlocked = true })
        (activity.window.decorView as ViewGroup).addView(paywall)
        paywall.visibility = android.view.View.VISIBLE
        ServiceLocator.get(PaywallViewPresenter::class.java)!!
            .showPaywallView(activity, "d_1001", paywall, null, null, null, null, null) { exited = true }
        return activity
    }

    @Test
    fun anOfferTheStoreSellsOpensTheFirstRechargePopup() {
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.first", ProductType.INAPP, Price("$0.99", 990_000, "USD")))

        leaveThePlayer()

        waitFor { ShadowDialog.getLatestDialog() is PaywallPresenter }
        val popup = ShadowDialog.getLatestDialog() as PaywallPresenter
        assertTrue(popup.isShowing)
        assertTrue(popup.product.productId == "coins_first")
        assertFalse(exited)
    }

    /** The sticky retention panel over the player, once it shows. */
    private fun panel(activity: FragmentActivity): PlayerStickyRetentionView? {
        val root = activity.window.decorView as ViewGroup
        return (0 until root.childCount).map(root::getChildAt).filterIsInstance<PlayerStickyRetentionView>().singleOrNull()
    }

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
        assertFalse(exited)

        popup.findViewById<View>(R.id.close_button).performClick()
        waitFor { panel(activity) != null }
        assertFalse(popup.isShowing)
        val panel = panel(activity)!!
        assertEquals(panel.context.getString(R.string.valvora_free_watch_count, 0, 5),
            panel.findViewById<TextView>(R.id.restore_time_text).text.toString())

        // The player starts the rewarded ads; the tap window is process-wide, so an earlier tap is cleared.
        ServiceLocator.get(RewardedAdLoader2::class.java)!!.init(activity)
        ClickDebounce.lastClickTime = -10_000L
        panel.findViewById<View>(R.id.button_improve_btn).performClick()
        waitFor { adUnlocked }
        assertTrue(panel.parent == null)
        assertFalse(exited)
    }

    /** The ad quota used up (5 of 5): no popup; the sticky panel shows at once, its watch-ad off, and back leaves the player. */
    @Test
    fun withTheAdQuotaUsedUpTheStickyPanelShowsAtOnceWithItsWatchAdOff() {
        server.backend.users.getValue(userId).adUsed = 5
        val activity = leaveThePlayer()

        waitFor { panel(activity) != null }
        assertFalse(ShadowDialog.getShownDialogs().any { it is RetentionDialog })
        assertFalse(panel(activity)!!.findViewById<View>(R.id.button_improve_btn).isEnabled)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(exited)
        assertTrue(panel(activity) == null)
    }
}
