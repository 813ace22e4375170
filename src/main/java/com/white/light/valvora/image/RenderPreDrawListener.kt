/*
 * Fallback render detector used when the perf hook cannot attach. On each frame it checks that its
 * request is still current and that the view is at least half visible. It then reports the render
 * once, through the owner's shared fields and flag.
 */
package com.white.light.valvora.image

import android.net.Uri
import android.view.ViewTreeObserver

class RenderPreDrawListener(
    private val imageView: AdvancedDraweeView,
    private val owner: ImageLoadListener,
    private val viewRequestToken: String,
    private val uri: Uri,
    private val imageCallerContext: ImageCallerContext,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        val observer = imageView.viewTreeObserver
        // Returning true in every branch means this listener never cancels a frame.
        if (!observer.isAlive) return true

        // A superseded request removes only this listener and leaves the newer request's state
        // alone.
        if (!owner.isSameRequest()) {
            owner.removeMyPreDrawListener(this)
            return true
        }

        // Keeps listening while the view is under half visible, so the report waits until the
        // image is actually seen.
        if (!owner.isVisibleEnough()) {
            return true
        }

        val drawnAt = ImageMonitor.nowMs()
        // The frame time is used as the draw time; for example, submit 1000, final 1300 and frame
        // 1350 give 300, 50 and 350 ms.
        if (owner.finalAt > 0L && owner.renderReported.compareAndSet(false, true)) {
            owner.removeMyPreDrawListener(this)
            FrescoLoader.removeVisibleListenerIfNeeded(imageView)
            FrescoLoader.removeGrayTimeoutIfNeeded(imageView)

            ImageMonitor.reportRender(
                ImageMonitor.RenderMetrics(
                    requestId = owner.requestId,
                    traceId = viewRequestToken,
                    url = uri.toString(),
                    scenario = imageCallerContext.scenario,
                    adapterPosition = imageCallerContext.adapterPosition,
                    imageWidth = owner.imageWidth,
                    imageHeight = owner.imageHeight,
                    animated = owner.animated,
                    submitToFinalMs = owner.finalAt - owner.submitAt,
                    finalToPreDrawMs = drawnAt - owner.finalAt,
                    submitToPreDrawMs = drawnAt - owner.submitAt,
                    renderSignal = "PreDraw",
                ),
            )
        }

        return true
    }
}
