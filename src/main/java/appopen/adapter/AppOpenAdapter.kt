/*
 * Extends AppOpenAdapterBase, handing the load callback and adapter callbacks straight to it, and
 * fills its two hooks with fixed behavior.
 */
package appopen.adapter

import adapterbase.AppOpenAdapterBase
import adapterhelper.AdapterCallbacks
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.vungle.ads.AdConfig

class AppOpenAdapter(callback: MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback>?, adapterCallbacks: AdapterCallbacks?) : AppOpenAdapterBase(callback, adapterCallbacks) {
    /**
     * Reports no adapter version, whatever the configuration holds.
     */
    override fun getAdapterVersion(mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration): String? = null
    /**
     * Leaves the AdConfig exactly as the base class passes it in.
     */
    override fun prepareAd(adConfig: AdConfig, mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration) {}
}
