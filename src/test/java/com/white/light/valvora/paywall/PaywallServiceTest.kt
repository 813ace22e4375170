/*
 * Builds the VIP subscription wall through the PaywallViewFactory from the ServiceLocator and
 * checks which store prices it lists. The store holds one in-app pack and one weekly subscription,
 * and the wall must show only the subscription. texts() measures and lays out a view before
 * reading its visible text, so rows of a RecyclerView are bound and can be read.
 */
package com.white.light.valvora.paywall

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.R
import core.PaywallViewFactory
import locator.ServiceLocator
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The paywall service as the unlock flow looks it up: the VIP subscription wall (UnlockFlowTest shows the in-player paywall). */
@RunWith(RobolectricTestRunner::class)
class PaywallServiceTest {
    private val server = TestBackend.server

    private fun texts(view: View): List<String> {
        // A spec of 0 is UNSPECIFIED with size 0. The fixed 1080 × 20000 layout that follows gives
        // the list room to bind all its rows.
        view.measure(0, 0)
        view.layout(0, 0, 1080, 20000)
        return AppHost.visibleTexts(view)
    }

    private lateinit var activity: FragmentActivity
    /**
     * Looked up on every access, so the factory is whatever is registered when the test runs.
     */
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
    fun theVipWallListsOnlySubscriptions() {
        // Only the drama id is given; every other argument is null.
        val wall = factory.createSubscriptionWall(activity, "d_1001", null, null, null, null, null)
        (activity.window.decorView as ViewGroup).addView(wall)

        waitFor { "Weekly VIP" in texts(wall) }
        val list = wall.findViewById<RecyclerView>(R.id.recycler)
        // The subscription's price appears as "$ 9.99", and the in-app pack's "$ 1.99" must not
        // appear in the list; the failure message prints every text the list shows.
        assertTrue(texts(list).toString(), "$ 9.99" in texts(list) && "$ 1.99" !in texts(list))
    }
}
