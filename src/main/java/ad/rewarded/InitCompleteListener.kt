/*
 * Receives the Mobile Ads initialization result, logs each adapter's initialization state and then
 * runs the supplied completion action.
 */
package ad.rewarded

import app.log.Logger3
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal class InitCompleteListener(
    private val onComplete: () -> Unit
) : OnInitializationCompleteListener {

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        val statusMap = initializationStatus.adapterStatusMap
        // Entries are logged as name=state pairs joined by ", ", so two adapters give a message
        // like "a=READY, b=NOT_READY".
        Logger3.debug(
            "admob_pk",
            message = "onInitializationComplete: " + statusMap.entries.toList()
                .joinToString { "${it.key}=${it.value.initializationState}" }
        )

        onComplete.invoke()
    }
}
