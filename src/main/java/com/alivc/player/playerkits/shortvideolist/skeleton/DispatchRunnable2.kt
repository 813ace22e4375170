/*
 * Runs one of several unrelated actions chosen by an integer id fixed at construction, casting the
 * stored target to the type that id expects. Ids 0 through 5 each map to one handler, and any
 * other id falls through to the loading-timeout check. A target of the wrong type for its id fails
 * with a ClassCastException when run, not when built.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton

import com.alibaba.ha.adapter.service.tlog.TLogService
import com.alivc.player.playerkits.shortvideolist.utils.LoadingTimeoutTracker
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacer
import com.google.android.material.timepicker.b_2
import com.ironsource.mediationsdk.testSuite.TestSuiteActivity
import com.unity3d.ads.IUnityAdsInitializationListener

/**
 * Both fields are final, so each instance always performs the same action; for example an actionId
 * of 7 or -1 runs checkTimeout.
 */
class DispatchRunnable2(private val target: Any, private val actionId: Int) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> AUIShortVideoListViewHolder.runPostedTask(target as AUIShortVideoListViewHolder)
            1 -> MaxAdPlacer.c(target as MaxAdPlacer)
            2 -> (target as b_2).a()
            3 -> (target as IUnityAdsInitializationListener).onInitializationComplete()
            4 -> TestSuiteActivity.i(target as TestSuiteActivity)
            5 -> {
                // For id 5 the target is the comment text passed to the log upload.
                val bizComment = target as String
                // Upload failures are ignored.
                try {
                    TLogService.positiveUploadTlog(bizComment)
                } catch (e: Throwable) {
                }
            }
            else -> LoadingTimeoutTracker.checkTimeout(target as LoadingTimeoutTracker)
        }
    }
}
