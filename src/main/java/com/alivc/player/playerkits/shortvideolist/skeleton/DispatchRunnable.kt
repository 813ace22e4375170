/*
 * A posted Runnable whose type code picks the handler: 0, 1 and 2 cast the target and hand it to a
 * static method of the matching class, and any other value runs an inline scan of an activity's
 * views. The target must be of the class its type expects. For types 0 to 2 a mismatch throws
 * ClassCastException with no catch.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton

import android.view.View

import com.applovin.impl.z1_2
import com.unity3d.services.banners.view.ScarBannerContainer

import guard.ErrorGuard
import rootview.RootViewFinder
import tracking.ActivityViewTracker
import tracking.PackManager
import tracking.ViewClickAttacher
import viewfilter.ViewFilter

// Runs one of several posted tasks, selected by type
class DispatchRunnable(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 ->
                AUIShortVideoListViewHolder.runPosted(target as AUIShortVideoListViewHolder)

            1 ->
                z1_2.C(target as z1_2)

            2 ->
                ScarBannerContainer.a(target as ScarBannerContainer)

            else -> {
                // Attaches click listeners to the text-bearing views of the tracked activity
                val tracker = target as ActivityViewTracker
                val activityReference = tracker.activityReference

                // The gate is checked before any work, so a blocked tracker class skips the whole
                // scan.
                if (ErrorGuard.isBlocked(ActivityViewTracker::class.java)) {
                    return
                }
                try {
                    val activity = activityReference.get()
                    val rootView = RootViewFinder.find(activity)
                    val topActivity = activityReference.get()

                    // Returns early if the activity has gone or no root view was found.
                    if (rootView == null || topActivity == null) {
                        return
                    }

                    val clickableViews = PackManager.collectViews(rootView)

                    for (rawView in clickableViews) {
                        // A collected element that is not a View throws here; the Exception catch
                        // then ends the scan for all the views that remain.
                        val clickableView = rawView as View
                        if (ViewFilter.shouldSkip(clickableView)) {
                            continue
                        }

                        val elementName = PackManager.getViewText(clickableView)
                        // A view gets a listener only if its text has 1 to 300 characters, so a
                        // 301-character label is skipped.
                        if (elementName.isNotEmpty() && elementName.length <= 300) {
                            ViewClickAttacher.attachListener(clickableView, rootView, topActivity.localClassName)
                        }
                    }
                } catch (e: Exception) {
                } catch (t: Throwable) {
                    // Exceptions are dropped without a trace above, so only other Throwables, such
                    // as Errors, reach ErrorGuard.
                    ErrorGuard.handleThrowable(ActivityViewTracker::class.java, t)
                }
            }
        }
    }
}
