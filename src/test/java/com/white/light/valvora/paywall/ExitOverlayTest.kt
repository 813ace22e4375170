package com.white.light.valvora.paywall

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import app.paywall.ads.PaywallViewPresenter
import app.paywall.handlers.PaywallPresenter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.paywall.ui.PaywallView
import locator.ServiceLocator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Leaving the player from the in-player paywall: the first-recharge popup when there is an offer, else out. */
@RunWith(RobolectricTestRunner::class)
class ExitOverlayTest {
    private val server = TestBackend.server
    private var exited = false

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Before
    fun signIn() {
        var session: LoginData? = null
        // A new account: the first-recharge offer is only for users who have not paid yet.
        ServiceLocator.get(LoginService::class.java)!!.loginByAccount("firebase-id-token", "exit${System.nanoTime()}@valvora.test", true,
            object : LoginCallback<LoginData> {
                override fun onResult(result: LoginData?) { session = result }
                override fun onError(code: Int, message: String?) = Unit
            })
        waitFor { session != null }
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
    }

    /** The back press on a shown paywall, as PaywallView hands it to the exit overlay service. */
    private fun leaveThePlayer(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        val paywall = PaywallView(activity, activity = activity, dramaId = "d_1001", coinBalance = 60)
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

    @Test
    fun withoutAnOfferThePlayerIsLeft() {
        leaveThePlayer()

        waitFor { exited }
        assertFalse(ShadowDialog.getLatestDialog() is PaywallPresenter)
    }
}
