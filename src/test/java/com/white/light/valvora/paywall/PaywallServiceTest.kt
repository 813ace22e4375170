package com.white.light.valvora.paywall

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import app.payment.OrderFrom
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallRepository
import core.PayMode
import core.PaywallViewFactory
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The paywall service as the unlock flow looks it up: the in-player paywall and the VIP subscription wall. */
@RunWith(RobolectricTestRunner::class)
class PaywallServiceTest {
    private val server = TestBackend.server

    private fun texts(view: View): List<String> {
        view.measure(0, 0)
        view.layout(0, 0, 1080, 20000)
        return AppHost.visibleTexts(view)
    }

    private lateinit var activity: FragmentActivity
    private val factory get() = ServiceLocator.get(PaywallViewFactory::class.java)!!

    @Before
    fun signInAsMia() {
        AppHost.signIn("mia@valvora.test")
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
        PlayStoreStandIn.addProduct(StoreProduct("valvora.vip.week", ProductType.SUBS, Price("$9.99", 9_990_000, "USD")))
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
    }

    @Test
    fun theInPlayerPaywallShowsTheStoreProductsAndTheBalanceAndCountsTheShow() {
        val viewsBefore = PaywallRepository.paywallViewCount
        val paywall = factory.createPaywallView(activity, "d_1001", 30, PayMode.COIN_AND_VOUCHER, OrderFrom.Paywall,
            null, null, null, null, null, null, null, null, null, null, null, null)
        (activity.window.decorView as ViewGroup).addView(paywall)
        ShadowLooper.idleMainLooper()
        paywall.visibility = View.VISIBLE
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        val list = paywall.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { "$ 1.99" in texts(list) && "120" in texts(paywall) }
        assertTrue(texts(list).toString(), "$ 9.99" in texts(list))
        assertEquals(viewsBefore + 1, PaywallRepository.paywallViewCount)
    }

    @Test
    fun theVipWallListsOnlySubscriptions() {
        val wall = factory.createSubscriptionWall(activity, "d_1001", null, null, null, null, null)
        (activity.window.decorView as ViewGroup).addView(wall)

        waitFor { "Weekly VIP" in texts(wall) }
        val list = wall.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(texts(list).toString(), "$ 9.99" in texts(list) && "$ 1.99" !in texts(list))
    }
}
