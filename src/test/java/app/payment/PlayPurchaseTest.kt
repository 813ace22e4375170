/*
 * Runs coin-pack purchases through OrderManager.launchPurchase with a
 * GooglePlayProductPurchaseRequest, using PlayStoreStandIn as the store and the shared TestBackend
 * server. Each PaymentCallback result is recorded as a string in outcome. Before each test, setup
 * signs in one account and resets the store and SequenceCounter, and the tests wait with
 * AppHost.waitFor. The paid case checks the coins and vouchers credited to user u_5002, and the
 * unpaid case checks a cancel with nothing credited. The paywall case clicks through the in-player
 * paywall and payment picker until the locked episode plays.
 */
package app.payment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import app.billing.GooglePlayProductPurchaseRequest
import app.network.TestBackend
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog
import com.white.light.valvora.paywall.ui.PaywallView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A coin pack bought on Google Play through the app's purchase flow (server order, RevenueCat,
 * order confirmation) against the backend stand-in and the RevenueCat stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PlayPurchaseTest {
    private val server = TestBackend.server
    /**
     * Each test expects exactly one entry here once the flow ends.
     */
    private val outcome = mutableListOf<String>()

    private val callback = object : PaymentCallback {
        override fun onPaymentCancelled(orderId: String) { outcome += "cancelled" }
        override fun onPaymentFailed(error: PaymentError, message: String?, shouldReport: Boolean) { outcome += "failed $error" }
        override fun onPaymentSuccess(orderId: String, verified: Boolean) { outcome += "success $orderId" }
    }

    /**
     * The first lambda is the message used if the wait times out: the outcomes so far and every
     * request the server saw.
     */
    private fun waitFor(condition: () -> Boolean) = AppHost.waitFor({ "$outcome ${server.requests}" }, condition = condition)

    @Before
    fun signInWithAStoreThatSellsTheCoinPack() {
        AppHost.signIn("noah@valvora.test")
        // Each test is a fresh app start (the flow's 500 ms purchase throttle starts unset), though
        // the test clock starts over while the process stays.
        SequenceCounter.counter.set(0)
        // Clears products and any purchase set by an earlier test before adding this test's
        // products.
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.500", ProductType.INAPP, Price("$8.99", 8_990_000, "USD")))
    }

    private fun buy(): GooglePlayProductPurchaseRequest {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // coins_500 is the app's product id and valvora.coins.500 the store id registered in
        // setup; callback receives the result.
        return GooglePlayProductPurchaseRequest(activity, "coins_500", "valvora.coins.500", Scene.Paywall(7, 3, null, null),
            null, OrderSource.Paywall, OrderFrom.Paywall, null, callback, null)
    }

    @Test
    fun aPaidPurchaseConfirmsTheOrderAndCreditsTheWallet() {
        val user = server.backend.users["u_5002"]!!
        val coins = user.coins
        val vouchers = user.vouchers
        // Marks this product as purchased in the store; the unpaid test skips this call and ends
        // cancelled.
        PlayStoreStandIn.setPurchase("valvora.coins.500")

        OrderManager.launchPurchase(buy())

        waitFor { outcome.isNotEmpty() }
        assertTrue(outcome.single(), outcome.single().startsWith("success o_"))
        assertEquals(coins + 500, user.coins)
        // The backend credits this pack with 500 coins and 50 vouchers.
        assertEquals(vouchers + 50, user.vouchers)
    }

    @Test
    fun anUnpaidPurchaseEndsCancelledAndCreditsNothing() {
        val user = server.backend.users["u_5002"]!!
        val coins = user.coins
        // Cleared so the confirm request awaited below comes from this test.
        server.requests.clear()

        OrderManager.launchPurchase(buy())

        // Also waits for the order confirm, so the coin balance compared afterwards reflects the
        // backend's answer.
        waitFor { outcome.isNotEmpty() && "POST commerce/order/confirm/v1" in server.requests }
        // Runs any main-thread callbacks still queued, so a second outcome would fail the list
        // compare.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("cancelled"), outcome)
        assertEquals(coins, user.coins)
    }

    /** The in-player paywall's 100-coin pack, bought through its payment-method picker (Google Play first), unlocks the episode, which plays. */
    @Test
    @Config(qualifiers = "h1600dp")
    fun aCoinPackBoughtOnThePlayersPaywallUnlocksTheEpisodeWhichThenPlays() {
        val user = server.backend.users["u_5002"]!!
        // 10 coins, no vouchers, nothing unlocked: the balance math below starts from known
        // values.
        user.coins = 10
        user.vouchers = 0
        user.unlocked.clear()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
        PlayStoreStandIn.setPurchase("valvora.coins.100")
        val (list, page) = AppHost.openLockedEpisode("1003")
        val paywall = AppHost.shownPaywall(page)
        // Waits until the store price, shown as "$ 1.99", appears in the paywall.
        waitFor { "$ 1.99" in AppHost.visibleTexts(paywall) }

        // Clicks the product row whose visible texts include that price.
        val products = paywall.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until products.childCount).map(products::getChildAt).first { "$ 1.99" in AppHost.visibleTexts(it) }.performClick()
        ShadowLooper.idleMainLooper()
        // The click opens the payment-method picker as a dialog fragment under this tag;
        // confirming it starts the purchase.
        val picker = (page.context as FragmentActivity).supportFragmentManager.findFragmentByTag("PaymentMethodSelectDialog") as PaymentMethodSelectDialog
        picker.binding!!.tvConfirm.performClick()

        // Playback at adapter position 2 is taken as the unlocked episode starting.
        waitFor { (list.findViewHolderForAdapterPosition(2) as AUIShortVideoListViewHolder).isPlaying() }
        assertTrue("POST trade/purchase/v1" in server.requests)
        // Starts at 10, plus 100 bought, minus 25 spent on the unlock: 85.
        assertEquals(10 + 100 - 25, user.coins)
        // The paywall view is gone from the page after the unlock.
        assertEquals(null, AppHost.find(page, PaywallView::class.java))
    }
}
