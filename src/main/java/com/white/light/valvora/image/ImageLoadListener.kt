/*
 * Follows one submitted load on a view and turns its progress into monitoring events: a visible
 * attempt once the view is at least half on screen, a render once the final image is drawn while
 * visible, and a gray timeout scheduled by the visible attempt. Every callback first checks the
 * view's token tag, so a listener for a superseded request does nothing. On submit it reports
 * visibility immediately or waits for it through VisibleAttemptPreDrawListener. On the final image
 * it tries FrescoImagePerfHook and falls back to RenderPreDrawListener, which reads and updates
 * this object's fields.
 */
package com.white.light.valvora.image

import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.ViewTreeObserver
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.white.light.valvora.R
import java.util.concurrent.atomic.AtomicBoolean

class ImageLoadListener(
    private val imageView: AdvancedDraweeView,
    private val viewRequestToken: String,
    private val uri: Uri,
    private val imageCallerContext: ImageCallerContext,
    private val successCallback: (() -> Unit)? = null,
    private val failureCallback: ((Throwable) -> Unit)? = null,
) : BaseControllerListener<ImageInfo>() {

    /**
     * Taken when the listener is built inside loadImage; every reported duration is measured from
     * this time.
     */
    internal val submitAt = ImageMonitor.nowMs()
    /**
     * Stays 0 until onFinalImageSet; render reporting requires finalAt > 0, so a draw before the
     * final image is not counted.
     */
    internal var finalAt = 0L
    internal var requestId: String? = null
    internal var imageWidth: Int? = null
    internal var imageHeight: Int? = null
    internal var animated: Boolean? = null
    /**
     * Both the perf hook and RenderPreDrawListener claim renderReported with compareAndSet(false,
     * true), so a render is reported at most once. visibleAttemptReported guards
     * maybeReportVisibleAttempt the same way.
     */
    internal val renderReported = AtomicBoolean(false)
    internal val visibleAttemptReported = AtomicBoolean(false)

    override fun onSubmit(id: String?, callerContext: Any?) {
        super.onSubmit(id, callerContext)
        if (!isSameRequest()) return

        requestId = id
        // If the view is already visible enough, the attempt is reported now; otherwise a pre-draw
        // listener re-checks on each frame until it is.
        maybeReportVisibleAttempt()
        if (!visibleAttemptReported.get()) {
            tryAttachVisibleListener()
        }
    }

    override fun onFinalImageSet(
        id: String?,
        imageInfo: ImageInfo?,
        animatable: Animatable?,
    ) {
        super.onFinalImageSet(id, imageInfo, animatable)
        if (!isSameRequest()) return

        requestId = id
        finalAt = ImageMonitor.nowMs()
        // Size and animation state are captured here for the later render report.
        imageWidth = imageInfo?.width
        imageHeight = imageInfo?.height
        animated = animatable != null

        // The perf hook's draw time is preferred. hooked is false when there is no controller or
        // tryAttach returns false, and the pre-draw listener is used instead. Durations are
        // clamped at 0; for example, final 1250 and drawn 1200 give finalToPreDrawMs 0.
        val hooked =
            imageView.controller?.let { controller ->
                FrescoImagePerfHook.tryAttach(controller) { drawnAt: Long ->
                    if (!isSameRequest()) return@tryAttach
                    // A draw while less than half visible returns without claiming renderReported,
                    // so a later visible draw can still report.
                    if (!isVisibleEnough()) return@tryAttach
                    if (finalAt > 0L && renderReported.compareAndSet(false, true)) {
                        FrescoLoader.removePreDrawListenerIfNeeded(imageView)
                        FrescoLoader.removeVisibleListenerIfNeeded(imageView)
                        FrescoLoader.removeGrayTimeoutIfNeeded(imageView)

                        ImageMonitor.reportRender(
                            ImageMonitor.RenderMetrics(
                                requestId = requestId,
                                traceId = viewRequestToken,
                                url = uri.toString(),
                                scenario = imageCallerContext.scenario,
                                adapterPosition = imageCallerContext.adapterPosition,
                                imageWidth = imageWidth,
                                imageHeight = imageHeight,
                                animated = animated,
                                submitToFinalMs = finalAt - submitAt,
                                finalToPreDrawMs = (drawnAt - finalAt).coerceAtLeast(0L),
                                submitToPreDrawMs = (drawnAt - submitAt).coerceAtLeast(0L),
                                renderSignal = "ImagePerfDrawn",
                            ),
                        )
                    }
                }
            } ?: false

        if (!hooked) {
            tryAttachPreDraw()
        }

        // The success callback fires only if this is still the view's current request.
        if (isSameRequest()) {
            successCallback?.invoke()
        }
    }

    override fun onFailure(id: String?, throwable: Throwable) {
        super.onFailure(id, throwable)
        if (!isSameRequest()) return

        FrescoLoader.removePreDrawListenerIfNeeded(imageView)
        FrescoLoader.removeVisibleListenerIfNeeded(imageView)
        FrescoLoader.removeGrayTimeoutIfNeeded(imageView)
        // The visible attempt is abandoned only when the view is under half visible at failure
        // time.
        if (!isVisibleEnough()) {
            ImageMonitor.abandonVisibleAttempt(viewRequestToken)
        }
        failureCallback?.invoke(throwable)
    }

    /**
     * Returns the on-screen share of the view's area, or null when the view is not shown, is
     * unmeasured or is fully clipped. For example, a 200x100 view with 200x60 visible gives 12000
     * / 20000 = 0.6.
     */
    private fun getVisibleRatio(): Float? {
        if (!imageView.isShown) return null
        if (imageView.width <= 0 || imageView.height <= 0) return null

        val visibleRect = Rect()
        if (!imageView.getGlobalVisibleRect(visibleRect)) return null

        val visibleArea = visibleRect.width() * visibleRect.height()
        val totalArea = imageView.width * imageView.height
        if (totalArea <= 0) return null

        return visibleArea.toFloat() / totalArea.toFloat()
    }

    /**
     * Returns false once another loadImage on this view has written a newer token.
     */
    internal fun isSameRequest(): Boolean = imageView.getTag(R.id.image_monitor_view_token) == viewRequestToken

    /**
     * A null ratio counts as 0, so hidden or unmeasured views are never visible enough.
     */
    internal fun isVisibleEnough(): Boolean = (getVisibleRatio() ?: 0f) >= FrescoLoader.VISIBLE_RATIO_THRESHOLD

    internal fun maybeReportVisibleAttempt() {
        val ratio = getVisibleRatio() ?: return
        if (ratio < FrescoLoader.VISIBLE_RATIO_THRESHOLD) return
        // The flag is claimed before reporting, so calls from onSubmit and the visible listener
        // cannot both report.
        if (!visibleAttemptReported.compareAndSet(false, true)) return

        ImageMonitor.reportVisibleAttempt(
            ImageMonitor.VisibleAttemptMetrics(
                requestId = requestId,
                traceId = viewRequestToken,
                url = uri.toString(),
                scenario = imageCallerContext.scenario,
                adapterPosition = imageCallerContext.adapterPosition,
                submitAtMs = submitAt,
                visibleAtMs = ImageMonitor.nowMs(),
                visibleRatio = ratio,
                viewWidth = imageView.width,
                viewHeight = imageView.height,
            ),
        )
        scheduleGrayTimeout()
    }

    /**
     * Unlike FrescoLoader.removePreDrawListenerIfNeeded, this clears the tag only if the tag still
     * holds this exact listener, so a newer request's listener is kept.
     */
    internal fun removeMyPreDrawListener(listener: ViewTreeObserver.OnPreDrawListener) {
        val observer = imageView.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(listener)
        }
        if (imageView.getTag(R.id.image_monitor_predraw_listener) === listener) {
            imageView.setTag(R.id.image_monitor_predraw_listener, null)
        }
    }

    internal fun removeMyVisibleListener(listener: ViewTreeObserver.OnPreDrawListener) {
        val observer = imageView.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(listener)
        }
        if (imageView.getTag(R.id.image_monitor_visible_listener) === listener) {
            imageView.setTag(R.id.image_monitor_visible_listener, null)
        }
    }

    // After a visible attempt, reports a gray timeout if the image is still visible but not rendered 2 s later.
    private fun scheduleGrayTimeout() {
        // Any earlier runnable is cancelled first, so at most one timeout is pending per view.
        FrescoLoader.removeGrayTimeoutIfNeeded(imageView)
        val token = viewRequestToken
        val owner = this
        val runnable = Runnable {
            // The tag is cleared first so that a runnable which has already run is not later
            // treated as pending.
            imageView.setTag(R.id.image_monitor_timeout_runnable, null)
            if (!owner.isSameRequest()) return@Runnable
            if (owner.renderReported.get()) return@Runnable
            if (!owner.visibleAttemptReported.get()) return@Runnable

            // If the view is out of view when the timeout fires, the attempt is abandoned instead
            // of being reported as gray.
            if (!owner.isVisibleEnough()) {
                ImageMonitor.abandonVisibleAttempt(token)
                return@Runnable
            }

            ImageMonitor.reportGrayTimeout(
                traceId = token,
                visibleRatio = owner.getVisibleRatio(),
            )
        }

        imageView.setTag(R.id.image_monitor_timeout_runnable, runnable)
        imageView.postDelayed(runnable, 2000L)
    }

    private fun tryAttachPreDraw() {
        // The tag guard keeps at most one render listener per view; with a dead observer, nothing
        // is attached.
        if (imageView.getTag(R.id.image_monitor_predraw_listener) is ViewTreeObserver.OnPreDrawListener) {
            return
        }

        with(imageView.viewTreeObserver) {
            if (!isAlive) return
            val listener = RenderPreDrawListener(
                imageView = imageView,
                owner = this@ImageLoadListener,
                viewRequestToken = viewRequestToken,
                uri = uri,
                imageCallerContext = imageCallerContext,
            )
            imageView.setTag(R.id.image_monitor_predraw_listener, listener)
            addOnPreDrawListener(listener)
        }
    }

    private fun tryAttachVisibleListener() {
        // Same guard for the visible-attempt listener.
        if (imageView.getTag(R.id.image_monitor_visible_listener) is ViewTreeObserver.OnPreDrawListener) {
            return
        }

        with(imageView.viewTreeObserver) {
            if (!isAlive) return
            val listener = VisibleAttemptPreDrawListener(
                imageView = imageView,
                owner = this@ImageLoadListener,
            )
            imageView.setTag(R.id.image_monitor_visible_listener, listener)
            addOnPreDrawListener(listener)
        }
    }
}
