package ad.mediation.splash

import ad.mediation.common.AdLoadParams as SplashParams
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.mintegral.AdLoadParams
import app.ads.mintegral.RewardedBidLoader
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.nativead.MediaView
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.strategy.base.BidAdHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** AdMob mediation, played by the test, calls the Mintegral adapters as a host does. */
@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val callback = object : MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> {
        override fun onSuccess(mediationAd: MediationAppOpenAd): MediationAppOpenAdCallback? = null
        override fun onFailure(adError: AdError) {}
    }

    @Test
    fun showPlaysTheRewardedVideoMutedAsAsked() {
        val ad = RewardedBidAd(MediationRewardedAdConfiguration(activity), callback, AdLoadParams("unit", "bid", true))
        ad.bidHandler = RewardedBidLoader().apply { bidAdHandler = BidAdHandler() }
        ad.showAd(activity)
        assertEquals(1, ad.bidHandler.bidAdHandler.muteMode)
        assertTrue(ad.bidHandler.bidAdHandler.shown)
    }

    @Test
    fun nativeTrackingHooksTheMediaViewAndLeavesOutTheAdChoicesAssets() {
        val ad = NativeBidAd(MediationNativeAdConfiguration(activity), callback)
        ad.nativeHandler = MBBidNativeHandler()
        val mbMedia = MBMediaView(activity)
        val media = MediaView(activity).apply { addView(mbMedia) }
        val title = View(activity)
        ad.trackViews(FrameLayout(activity), mapOf("3001" to title, "3010" to media, "3011" to View(activity), "3012" to View(activity)), emptyMap())
        assertSame(ad, mbMedia.onMediaViewListener)
        assertEquals(setOf(title, media), ad.nativeHandler.registeredViews.toSet())
    }

    @Test
    fun splashShowsInANewContainerOnTheActivity() {
        val ad = SplashAdapter(callback, SplashParams("unit"))
        ad.adHolder = MBSplashHandler()
        ad.bidToken = "bid-7"
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = content.childCount
        ad.showAd(activity)
        assertEquals(before + 1, content.childCount)
        assertEquals("bid-7", ad.adHolder.shownToken)
    }
}
