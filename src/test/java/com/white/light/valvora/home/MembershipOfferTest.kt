/*
 * Covers the subscription discount popup on the home screen. An AB config flag turns the
 * membership entrance on, and the Play Store double is seeded with a weekly product whose intro
 * offer costs 4.99 for one period and then 9.99. A sign-in with a fresh name must bring up
 * SubscriptionDiscountDialog, whose price and period texts are then checked. A subscribe tap
 * followed by closing the popup must still clear the loading dialog. The @After hook sends an
 * empty AB config so the entrance is off for later tests.
 */
package com.white.light.valvora.home

import android.view.View
import android.widget.TextView
import app.network.TestBackend
import app.payment.SequenceCounter
import app.paywall.handlers.SubscriptionDiscountDialog
import com.bytedance.applog.AppLog
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.GoogleSubscriptionOption
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.PricingPhase
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.SubscriptionOptions
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import dialog.LoadingDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The home screen's membership offer: the subscription discount popup after a sign-in. */
@RunWith(RobolectricTestRunner::class)
class MembershipOfferTest {

    @After
    fun entranceOff() = AppLog.receiveAbConfig(JSONObject())

    @Test
    fun aSignInOnTheHomeShowsTheStoresIntroOfferInTheDiscountPopup() {
        TestBackend.server
        AppLog.receiveAbConfig(JSONObject("""{"home_membership_entrance":{"val":true}}"""))
        PlayStoreStandIn.reset()
        val week = Period(1, Period.Unit.WEEK, "P1W")
        // The intro phase is 4.99 for one cycle, followed by 9.99 with no cycle limit; prices are
        // in micros, so 4_990_000 is 4.99.
        val intro = GoogleSubscriptionOption("valvora.vip.week", "weekly", "week-intro",
            listOf(PricingPhase(week, Price("$4.99", 4_990_000, "USD"), 1), PricingPhase(week, Price("$9.99", 9_990_000, "USD"), null)))
        PlayStoreStandIn.addProduct(StoreProduct("valvora.vip.week", ProductType.SUBS, Price("$9.99", 9_990_000, "USD"), SubscriptionOptions(listOf(intro))))
        AppHost.start()
        // nanoTime makes the sign-in name new on every run, so each run signs in a fresh account.
        AppHost.signIn("member${System.nanoTime()}@valvora.test")
        waitFor { ShadowDialog.getShownDialogs().any { it is SubscriptionDiscountDialog } }

        val popup = ShadowDialog.getShownDialogs().first { it is SubscriptionDiscountDialog }
        // The popup shows the intro price first, with a space after the currency sign, and the
        // regular price as the original.
        assertEquals("$ 4.99", popup.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("$ 9.99", popup.findViewById<TextView>(R.id.tvOriginalPrice).text.toString())
        assertEquals(popup.context.getString(R.string.s_buy_subscription_now_and_enjoyed_for_period, "Weekly"),
            popup.findViewById<TextView>(R.id.tvPeriod).text.toString())

        // The purchase's waiting spinner goes also when the offer's end has closed the popup.
        SequenceCounter.counter.set(0)
        popup.findViewById<View>(R.id.btnSubscribe).performClick()
        // The tap shows a LoadingDialog straight away, before any purchase result arrives.
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
        popup.dismiss()
        // After the popup is dismissed, waitFor passes only once no LoadingDialog is still
        // showing.
        waitFor { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }
    }
}
