/*
 * Resolves the first-recharge offer through PaywallRepository with a PaywallListener and records
 * whatever it reports in heard. PlayStoreStandIn decides which store products exist before each
 * test, so one test gets a priced offer and another gets a billing error. The last test leaves the
 * listener out: it starts the app and signs in a new account, then polls the repository's product
 * cache until the home screen has filled it.
 */
package com.white.light.valvora.iap

import androidx.fragment.app.FragmentActivity
import app.network.TestBackend
import app.payment.PaymentError
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.valvora.AppHost
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import lifecyclescope.LifecycleScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import server.Backend
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import paywall3.PaywallAction
import paywall3.PaywallListener
import paywall3.PaywallScene

/**
 * The first-recharge offer the backend resolves for an account that has bought nothing yet, priced
 * by the store (the RevenueCat stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class PaywallRepositoryTest {
    private val server = TestBackend.server
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time. It holds
     * the string "empty", a PaymentError or a product list, in the order the listener was called.
     */
    private val heard = mutableListOf<Any>()

    /**
     * On a timeout, the first lambda prints what was heard, so a failure shows which callbacks
     * arrived.
     */
    private fun waitFor(condition: () -> Boolean) = AppHost.waitFor({ "$heard" }, condition = condition)

    /**
     * The activity is built and set up only so that its lifecycle can give the scope the fetch
     * runs in. The wait ends at the first callback of any kind.
     */
    private fun resolveOffers() {
        AppHost.signIn("ivy@valvora.test")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PaywallRepository.fetchResolvedOffers(LifecycleScope.from(activity.lifecycle), PaywallScene.Paywall, PaywallAction.Query, null,
            object : PaywallListener {
                override fun onEmpty() { heard += "empty" }
                override fun onError2(error: PaymentError) { heard += error }
                override fun onProductsLoaded(products: List<PaywallProductInfo>, hideSubs: Boolean) { heard.add(products) }
            })
        waitFor { heard.isNotEmpty() }
    }

    @Test
    fun theOfferComesWithTheStorePrice() {
        PlayStoreStandIn.reset()
        // Price takes the store's formatted string, the amount in micros (0.99 × 1,000,000 =
        // 990,000) and the currency code.
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.first", ProductType.INAPP, Price("$0.99", 990_000, "USD")))

        resolveOffers()

        // Exactly one callback is expected, and it must be a product list holding exactly one
        // offer; single() fails on an empty or longer list.
        val offer = (heard.single() as List<*>).single() as PaywallProductInfo.ActivityOffersCoin
        assertEquals("coins_first", offer.productId)
        assertEquals(200, offer.coins)
        // The offer's id drops the store id's prefix and dots, and its price text is rebuilt from
        // the amount as "$ 0.99" rather than taken from the store's "$0.99".
        assertEquals("$ 0.99", offer.storePrice.formatted)
    }

    @Test
    fun withoutTheStoreTheOfferCannotBePriced() {
        PlayStoreStandIn.reset()

        resolveOffers()

        // With no store products the offer cannot be priced, so the first callback is an error
        // instead of an empty list.
        assertEquals(PaymentError.BillingServiceUnavailable, heard.first())
    }

    /** A sign-in on the home screen preloads the cold-start paywall's store products into the cache. */
    @Test
    fun aSignInOnTheHomePreloadsThePaywallProducts() {
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.100", ProductType.INAPP, Price("$1.99", 1_990_000, "USD")))
        AppHost.start()

        // A new account (no cached products), made on the backend first so that the sign-in is a login, not a guest's upgrade.
        val id = "u_preload${System.nanoTime()}"
        // The id carries nanoTime so that each run creates a fresh account with no cached
        // products. The user is put on the backend before sign-in.
        server.backend.users[id] = Backend.User(id, "$id@valvora.test", "Preload", "google.com", 0, 0, System.currentTimeMillis())
        AppHost.signIn("$id@valvora.test")

        // The store id "valvora.coins.100" appears in the cache as "coins_100". The wait treats a
        // null cache the same as a cache without that product.
        waitFor { PaywallRepository.getCachedPaywallProducts()?.any { it.productId == "coins_100" } == true }
    }
}
