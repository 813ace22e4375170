package com.aliyun.emas.apm.lifecycle

import android.view.View
import android.widget.EditText

import com.applovin.impl.d3_2
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.v2_2
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdDisplayListener
import com.ironsource.hb_2
import com.unity3d.mediation.LevelPlayAdInfo

import shield.CrashShield
import tracking.AdManager

// Runs one of several deferred actions, chosen by kind.
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) :
    Runnable {
    override fun run() {
        // Each kind fixes the expected types of target and argument; a mismatch throws
        // ClassCastException.
        when (kind) {
            0 ->
                AppLifecycleSubject.removeObserverFrom(
                    target as AppLifecycleSubject,
                    argument as LifecycleObserver
                )

            1 -> MaxAdViewImpl.c(target as MaxAdViewImpl, argument as d3_2)

            2 -> v2_2.M(
                target as AppLovinAdDisplayListener,
                argument as AppLovinAd
            )

            3 -> hb_2.g(target as hb_2, argument as LevelPlayAdInfo)
            else -> {
                val view: View =  target as View
                val adManager: AdManager =  argument as AdManager
                // Skips the work entirely while CrashShield flags AdManager, before anything runs.
                if (CrashShield.isObject(AdManager::class.java)) return
                try {
                    // Non-EditText views are ignored silently.
                    if (view !is EditText) return
                    adManager.handleEditText(view)
                } catch (e: Throwable) {
                    // Failures are handed to CrashShield instead of propagating out of run.
                    CrashShield.handleThrowable(AdManager::class.java, e)
                }
            }
        }
    }
}
