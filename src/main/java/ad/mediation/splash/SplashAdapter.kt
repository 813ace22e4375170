/*
 * Shows an already loaded splash ad full-screen by attaching a new RelativeLayout to the
 * activity's content view and passing that container, with the bid token, to the ad holder; when
 * no holder is present nothing is added or shown.
 */
package ad.mediation.splash

import ad.mediation.adapter.AdAdapterBase
import ad.mediation.common.AdLoadParams
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback

/**
 * Mediation adapter for splash ads.
 * Adds a container to the activity's content view and shows the loaded splash ad in it.
 */
class SplashAdapter(
    callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>,
    params: AdLoadParams
) : AdAdapterBase(callback, params) {

    /**
     * Must be assigned before showAd runs, because reading an unset lateinit property throws.
     */
    lateinit var bidToken: String

    override fun showAd(context: Context) {
        // The context passed in must be an Activity, or this cast fails.
        val activity = context as Activity
        val holder = adHolder
        if (holder != null) {
            val container = RelativeLayout(activity)
            val decorView = activity.window.decorView
            val contentView = decorView.findViewById<ViewGroup>(android.R.id.content)
            contentView.addView(container)
            val token = bidToken
            holder.show(container, token)
        }
    }
}
