/*
 * Shows the first-recharge pendant over the player for a newly signed-in account that has not
 * paid. Setup puts the first-recharge product in the store, signs in under a unique email and then
 * waits until the number of offer requests stops changing. Without that wait, a late reply to a
 * request from an earlier home screen could bring the pendant back after a test has removed it.
 * Tests open drama 1002's player through a deep link and find the pendant through a tag on the
 * decor view.
 */
package com.white.light.valvora.paywall

import android.content.Intent
import android.net.Uri
import android.view.View
import app.network.TestBackend
import app.payment.SequenceCounter
import app.paywall.handlers.PaywallPresenter
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.FirstRechargePendantView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The first-recharge pendant over the player, for a user who has not recharged yet. */
@RunWith(RobolectricTestRunner::class)
class FirstRechargePendantTest {
    private val server = TestBackend.server

    /**
     * On a timeout, the lambda prints the recorded requests.
     */
    private fun waitFor(condition: () -> Boolean) = AppHost.waitFor({ "${server.requests}" }, condition = condition)

    @Before
    fun signInAsANewUser() {
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.first", ProductType.INAPP, Price("$0.99", 990_000, "USD")))
        // Clearing the request list here means the counts below include only this test's offer
        // requests.
        server.requests.clear()
        // The home screen asks for the first-recharge offer at each sign-in; a new account has not paid yet.
        AppHost.start()
        AppHost.signIn("pendant${System.nanoTime()}@valvora.test")
        waitFor { server.requests.any { "offersresolve" in it } }
        // Each home screen an earlier test left open asks too; a late answer would show the pendant anew.
        var asked = -1
        // Passes only when the count is the same as at the previous check, with a 300 ms sleep
        // after each check. Because asked starts at −1, the first check always fails: counts of 1,
        // 2, 2 pass on the third check.
        waitFor { server.requests.count { "offersresolve" in it }.let { n -> (n == asked).also { asked = n; Thread.sleep(300) } } }
    }

    private fun openThePlayer(): AUIShortVideoListActivity = AppHost.start(
        Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=1002"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
    ) as AUIShortVideoListActivity

    /**
     * The nullable cast gives null when there is no tag, and fails if the tag holds any other
     * type.
     */
    private fun pendantOf(activity: AUIShortVideoListActivity) =
        activity.window.decorView.getTag(R.id.first_recharge_pendant_view) as FirstRechargePendantView?

    @Test
    fun theOfferShowsAsAPendantOverThePlayerAndCollapsesAfterEightSeconds() {
        val activity = openThePlayer()

        waitFor { pendantOf(activity)?.isAttachedToWindow == true }
        val pendant = pendantOf(activity)!!
        // The pendant is attached straight to the activity's content view, not to a view inside
        // the player.
        assertEquals(activity.findViewById(android.R.id.content), pendant.parent)
        assertEquals("+100 bonus", pendant.bonusTextView!!.text.toString())
        assertTrue(AppHost.visibleTexts(pendant).toString(), AppHost.visibleTexts(pendant).containsAll(listOf("First recharge", "Close")))

        // Eight seconds of main looper time pass with no real waiting.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        assertTrue(pendant.collapsed)
    }

    /** A tap on the expanded pendant opens the first-recharge popup; once the offer is bought the pendant goes. */
    @Test
    fun buyingTheOfferFromThePendantsPopupTakesThePendantAway() {
        val activity = openThePlayer()
        waitFor { pendantOf(activity)?.isAttachedToWindow == true }
        val pendant = pendantOf(activity)!!
        PlayStoreStandIn.setPurchase("valvora.coins.first")
        // The purchase flow's 500 ms throttle starts unset in a fresh app; the test clock starts over.
        SequenceCounter.counter.set(0)

        // The tap is made while the pendant is expanded, before eight seconds of looper time have
        // passed.
        pendant.performClick()
        waitFor { ShadowDialog.getLatestDialog() is PaywallPresenter }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubscribe).performClick()

        // Removing the pendant also clears its tag, so pendantOf returns null.
        waitFor { pendant.parent == null }
        assertEquals(null, pendantOf(activity))
    }
}
