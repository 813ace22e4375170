package com.white.light.valvora.paywall

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import app.payment.SequenceCounter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The recharge store (valvora://payment/popkonstore) against the backend and Play store stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StoreScreenTest {
    private val server = TestBackend.server

    /**
     * Polls condition through AppHost.waitFor and hands it the live request log as its first
     * argument, so every wait in this class carries the log with it.
     */
    private fun waitFor(condition: () -> Boolean) = AppHost.waitFor({ server.requests }, condition = condition)

    private fun signIn(email: String) {
        AppHost.signIn(email)
    }

    @Before
    fun signInWithAStoreThatSellsTheBackendProducts() {
        signIn("mia@valvora.test")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // A fresh app start: no purchase yet for the 500 ms purchase throttle (the test clock starts over).
        SequenceCounter.counter.set(0)
        PlayStoreStandIn.reset()
        // Prices are given in micros, so 1_990_000 is 1.99 USD, which the row shows as "$ 1.99" in
        // the assertions below.
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.500", ProductType.INAPP, Price("$8.99", 8_990_000, "USD")))
        PlayStoreStandIn.addProduct(StoreProduct("valvora.vip.week", ProductType.SUBS, Price("$9.99", 9_990_000, "USD")))
    }

    /**
     * Opens the store the way the system would: the deep link is resolved against the app's own
     * package, and the declaring activity is started explicitly. If the manifest stops mapping the
     * link to ValvoraStoreActivity, resolveActivity returns null or the cast throws.
     */
    private fun openStore(): ValvoraStoreActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://payment/popkonstore")).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return AppHost.start(intent.setComponent(ComponentName(target.packageName, target.name))) as ValvoraStoreActivity
    }

    /**
     * measure(0, 0) followed by a 1080 by 20000 layout makes the list bind every row as a child;
     * without it the RecyclerView has no children to read texts from.
     */
    private fun rows(store: ValvoraStoreActivity): List<String> {
        val list = store.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return AppHost.visibleTexts(list)
    }

    /**
     * Uses the same forced layout as rows, then returns the first child whose visible texts
     * contain text; first throws when no row matches.
     */
    private fun rowWith(list: RecyclerView, text: String): android.view.View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in AppHost.visibleTexts(it) }
    }

    @Test
    fun theStoreListsTheProductsTheStoreSells() {
        val store = openStore()

        // The subscription row appearing shows the store products have been fetched and bound.
        waitFor { "Weekly VIP" in rows(store) }
        val texts = rows(store)
        // coins (store price), the subscription, the wallet header; the yearly VIP the store does not sell is left out
        assertTrue(texts.toString(), "100" in texts && "$ 1.99" in texts && "500" in texts && "$ 8.99" in texts)
        assertTrue(texts.toString(), "$ 9.99" in texts)
        assertFalse(texts.toString(), "Yearly VIP" in texts)
    }

    @Test
    fun aPurchaseTheStoreLeavesUnpaidLeavesTheUserWithoutVip() {
        // u_5001 is the record of the account the @Before step signed in.
        val user = server.backend.users["u_5001"]!!
        val store = openStore()
        waitFor { "Weekly VIP" in rows(store) }
        // Cleared so that the confirm request waited for below can only come from this tap, not
        // from loading the store.
        server.requests.clear()

        val list = store.findViewById<RecyclerView>(R.id.recyclerView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Weekly VIP" in AppHost.visibleTexts(it) }
        row.performClick()

        // The store leaves this purchase unpaid, yet the flow must still reach the backend's order
        // confirm and then show a toast. The asserts expect the cancelled message and no VIP time.
        waitFor { "POST commerce/order/confirm/v1" in server.requests && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(store.getString(R.string.paywall_payment_cancelled), ShadowToast.getTextOfLatestToast())
        assertEquals(0L, user.vipUntil)
    }

    @Test
    fun aWebCheckoutPaidOnItsPageIsConfirmedWhenTheReturnLinkOpensTheApp() {
        // The purchases account, so that Mia keeps the balance other tests read.
        signIn("noah@valvora.test")
        // u_5002 is the second account's record; its coins are read before buying so the end state
        // can be compared against them.
        val user = server.backend.users["u_5002"]!!
        val coins = user.coins
        val store = openStore()
        waitFor { "$ 1.99" in rows(store) }

        // The 100-coin pack is also sold on the web: the tap opens the payment-method picker.
        rowWith(store.findViewById(R.id.recyclerView), "$ 1.99").performClick()
        // Runs posted main-thread work so the picker dialog fragment has been added before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper()
        val picker = store.supportFragmentManager.findFragmentByTag("PaymentMethodSelectDialog") as PaymentMethodSelectDialog
        // Picks the card row in the picker, then confirms; binding is only non-null while the
        // dialog's view exists.
        rowWith(picker.binding!!.rvMethods, store.getString(R.string.pay_method_card)).performClick()
        picker.binding!!.tvConfirm.performClick()

        // The checkout opens as an ACTION_VIEW intent whose URL is the backend base URL plus
        // checkout/ and the checkout id, and the balance must not move before payment.
        waitFor { shadowOf(store).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val checkout = shadowOf(store).nextStartedActivity.data!!
        assertEquals("${server.baseUrl}checkout/${checkout.lastPathSegment}", checkout.toString())
        assertEquals(coins, user.coins)

        // Paid on the page; the page's return_url brings the app back through its deep-link entry.
        server.backend.payCheckout(checkout.lastPathSegment!!)
        val app = RuntimeEnvironment.getApplication()
        // The return link is resolved against the manifest first, to prove DeepLinkActivity owns
        // it, before that activity is built with it.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("valvora689543://payment/${checkout.lastPathSegment}")).setPackage(app.packageName)
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(back, 0)!!.activityInfo.name)
        Robolectric.buildActivity(DeepLinkActivity::class.java, back).setup()

        // Coins must rise by exactly the pack's 100, so an account holding c coins ends with c +
        // 100, and only after the return link triggers confirmation.
        waitFor { user.coins == coins + 100 }
        waitFor { ShadowToast.getTextOfLatestToast() == store.getString(R.string.paywall_recharge_success) }
    }

    @Test
    fun aPurchaseTheStoreCannotMakeShowsTheFailedDialogWhoseRetryBuysAgain() {
        val store = openStore()
        waitFor { "Weekly VIP" in rows(store) }
        // The store stand-in back to knowing nothing: billing is unavailable.
        PlayStoreStandIn.reset()
        // Cleared so the count of order-create requests below covers only this test's taps.
        server.requests.clear()

        rowWith(store.findViewById(R.id.recyclerView), "Weekly VIP").performClick()
        waitFor { store.supportFragmentManager.findFragmentByTag("PaymentFailedDialogFragment") != null }
        val failed = store.supportFragmentManager.findFragmentByTag("PaymentFailedDialogFragment") as PaymentFailedDialogFragment
        assertEquals(store.getString(R.string.pp_pay_failed_billing), failed.binding!!.tvDes.text.toString())

        // Moves past the 500 ms purchase throttle from the @Before note, so the retry counts as a
        // new purchase rather than one too soon after the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        failed.binding!!.btnConfirm.performClick()
        // Two create requests, the first from the tap and the second from the retry, show the
        // retry bought again; VIP stays at 0 because billing is still unavailable.
        waitFor { server.requests.count { it == "POST commerce/order/create/v1" } == 2 }
        assertEquals(0L, server.backend.users["u_5001"]!!.vipUntil)
    }
}
