/*
 * create gets the activity and the container to draw in. refresh, hide and destroy take no
 * arguments and act on the window that create made.
 */
package app.service

import android.app.Activity
import android.widget.FrameLayout

/** The continue-watching window that MainActivity shows over its container. */
interface FloatingWindowService {
    fun create(activity: Activity, container: FrameLayout)
    fun refresh()
    fun hide()
    fun destroy()
}
