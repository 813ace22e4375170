/*
 * Re-checks visibility on every frame after submit until the owner reports its visible attempt,
 * then removes itself. It also removes itself as soon as the view's token shows a newer request.
 */
package com.white.light.valvora.image

import android.view.ViewTreeObserver

class VisibleAttemptPreDrawListener(
    private val imageView: AdvancedDraweeView,
    private val owner: ImageLoadListener,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val observer = imageView.viewTreeObserver
        if (!observer.isAlive) return true

        if (!owner.isSameRequest()) {
            owner.removeMyVisibleListener(this)
            return true
        }

        owner.maybeReportVisibleAttempt()
        if (owner.visibleAttemptReported.get()) {
            owner.removeMyVisibleListener(this)
        }

        return true
    }
}
