/*
 * A mediation adapter for splash ads: when asked to show, it attaches a new empty container to the
 * activity's content view and hands it to the loaded holder's handler for rendering.
 */
package ad.splash

import adbase.AdAdapterBase
import adload.AdLoadParams
import adload.SplashAdHolder
import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.gms.ads.mediation.MediationAdLoadCallback

class SplashAd(callback: MediationAdLoadCallback, loadArgs: AdLoadParams) :
    AdAdapterBase(callback, loadArgs) {

    override fun showAd(context: Context) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        val activity = context as Activity
        // When no splash holder has been loaded, nothing is attached and the call does nothing.
        splashAdHolder?.let { holder: SplashAdHolder ->
            val splashView = RelativeLayout(activity)
            val rootView = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
            rootView.addView(splashView)
            // If the holder has no handler, the empty container still stays attached to the
            // content view.
            holder.handler?.show(splashView)
        }
    }
}
