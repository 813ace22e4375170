/*
 * Starts Mobile Ads SDK initialization with the application context and runs onComplete when the
 * SDK reports completion.
 */
package ad.rewarded

import android.content.Context
import com.google.android.gms.ads.MobileAds

internal fun initMobileAds(context: Context, onComplete: () -> Unit) {
    MobileAds.initialize(
        context.applicationContext,
        InitCompleteListener(onComplete)
    )
}
