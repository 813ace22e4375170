/*
 * Loads images into AdvancedDraweeView instances through the shared Fresco pipeline and keeps
 * per-view monitoring state in view tags. Each Uri load first tears down the previous request on
 * that view: it abandons that request's visible attempt and removes its tagged pre-draw listeners
 * and timeout runnable. It then writes a fresh token tag, which ImageLoadListener and the pre-draw
 * listeners compare against to ignore callbacks from older requests. A detach listener, installed
 * once per view, runs the same teardown when the view leaves the window. The String, File and
 * resource overloads all lead into the Uri overload; prefetch, the cache checks and pause/resume
 * act on the shared pipeline directly.
 */
package com.white.light.valvora.image

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.net.toUri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.white.light.valvora.R
import java.io.File

object FrescoLoader {
    /**
     * Fraction of the view's area that must be on screen before a visible attempt or a render is
     * counted; ImageLoadListener compares against it with >=, so exactly half visible (0.5)
     * qualifies.
     */
    internal const val VISIBLE_RATIO_THRESHOLD = 0.5f

    /**
     * The listener object itself is stored under its tag, so a second call sees it and returns
     * early instead of stacking a duplicate detach listener on the same view.
     */
    private fun ensureDetachCleanupListener(imageView: AdvancedDraweeView) {
        if (imageView.getTag(R.id.image_monitor_detach_listener) is View.OnAttachStateChangeListener) {
            return
        }

        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) {
                // The token is read at detach time rather than captured here, so the teardown
                // applies to whichever request is current when the view leaves the window.
                val token = imageView.getTag(R.id.image_monitor_view_token) as? String
                ImageMonitor.abandonVisibleAttempt(token)
                removePreDrawListenerIfNeeded(imageView)
                removeVisibleListenerIfNeeded(imageView)
                removeGrayTimeoutIfNeeded(imageView)
            }
        }

        imageView.addOnAttachStateChangeListener(listener)
        imageView.setTag(R.id.image_monitor_detach_listener, listener)
    }

    /**
     * The observer is touched only while alive, because a dead ViewTreeObserver throws on use; the
     * tag is cleared either way so tryAttachPreDraw can register a new listener later.
     */
    internal fun removePreDrawListenerIfNeeded(view: AdvancedDraweeView) {
        val listener = view.getTag(R.id.image_monitor_predraw_listener) as? ViewTreeObserver.OnPreDrawListener
            ?: return

        with(view.viewTreeObserver) {
            if (isAlive) {
                removeOnPreDrawListener(listener)
            }
        }

        view.setTag(R.id.image_monitor_predraw_listener, null)
    }

    /**
     * Same pattern for the visible-attempt listener, which has its own tag so it can be registered
     * alongside the render listener.
     */
    internal fun removeVisibleListenerIfNeeded(view: AdvancedDraweeView) {
        val listener = view.getTag(R.id.image_monitor_visible_listener) as? ViewTreeObserver.OnPreDrawListener
            ?: return

        with(view.viewTreeObserver) {
            if (isAlive) {
                removeOnPreDrawListener(listener)
            }
        }

        view.setTag(R.id.image_monitor_visible_listener, null)
    }

    /**
     * Cancels the runnable posted by ImageLoadListener.scheduleGrayTimeout and clears its tag;
     * does nothing when no timeout is pending.
     */
    internal fun removeGrayTimeoutIfNeeded(view: AdvancedDraweeView) {
        val runnable = view.getTag(R.id.image_monitor_timeout_runnable) as? Runnable ?: return
        view.removeCallbacks(runnable)
        view.setTag(R.id.image_monitor_timeout_runnable, null)
    }

    fun createResizeOptions(width: Int, height: Int): ResizeOptions {
        return ResizeOptions(width, height)
    }

    /**
     * Takes the layout size unless it is WRAP_CONTENT, in which case the measured size is used.
     * MATCH_PARENT (-1) or an unmeasured view (0) gives a non-positive side and returns null,
     * meaning no resize. For example, width WRAP_CONTENT measured at 300 with height 200 gives
     * ResizeOptions(300, 200).
     */
    fun createResizeOptionsForView(imageView: SimpleDraweeView): ResizeOptions? {
        val params = imageView.layoutParams
        val width = if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            imageView.width
        } else {
            params.width
        }
        val height = if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            imageView.height
        } else {
            params.height
        }

        return if (width > 0 && height > 0) {
            ResizeOptions(width, height)
        } else {
            null
        }
    }

    /**
     * Blocks the calling thread until the disk cache lookup answers; a null request from
     * ImageRequest.fromUri yields false without querying the pipeline.
     */
    fun isInDiskCache(uri: String): Boolean {
        val pipeline = Fresco.getImagePipeline()
        val request = ImageRequest.fromUri(uri)
        return request != null && pipeline.isInDiskCacheSync(request)
    }

    /**
     * Looks only in the decoded bitmap memory cache, so an image held in the encoded or disk cache
     * still reports false.
     */
    fun isInMemoryCache(uri: String): Boolean {
        val pipeline = Fresco.getImagePipeline()
        val request = ImageRequest.fromUri(uri)
        return pipeline.isInBitmapMemoryCache(request)
    }

    @JvmOverloads
    fun loadFile(
        imageView: AdvancedDraweeView,
        file: File,
        options: ResizeOptions? = null,
        callerContext: Any? = null,
    ) {
        loadImage(
            imageView = imageView,
            uri = Uri.fromFile(file),
            options = options,
            callerContext = callerContext,
        )
    }

    @JvmOverloads
    fun loadImage(
        imageView: AdvancedDraweeView,
        uri: Uri?,
        placeholderResId: Int? = null,
        failureResId: Int? = null,
        options: ResizeOptions? = null,
        autoPlay: Boolean = false,
        fadeDurationMs: Int = 100,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
        callerContext: Any? = null,
        adapterPositionOverride: Int? = null,
    ) {
        // A null Uri shows the failure image when one is given and returns before any monitoring
        // work, so the view's existing token and listeners stay as they are.
        if (uri == null) {
            if (failureResId != null) imageView.setActualImageResource(failureResId)
            return
        }

        // Resize options are set only when supplied; otherwise no resize is requested.
        val request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setProgressiveRenderingEnabled(true)
            .apply { if (options != null) setResizeOptions(options) }
            .build()

        // The detach listener is installed before the new listeners exist, so a detach during this
        // load also removes whatever this request attaches later.
        ensureDetachCleanupListener(imageView)

        // Everything tied to the previous request is removed before the new token is written, so
        // its listeners and timeout cannot act on this load. Abandoning is skipped when the old
        // token is missing or blank.
        val oldToken = imageView.getTag(R.id.image_monitor_view_token) as? String
        if (!oldToken.isNullOrBlank()) {
            ImageMonitor.abandonVisibleAttempt(oldToken)
        }
        removePreDrawListenerIfNeeded(imageView)
        removeVisibleListenerIfNeeded(imageView)
        removeGrayTimeoutIfNeeded(imageView)

        // The token ties the view to this request; listeners compare it to ignore stale callbacks.
        val submitAt = ImageMonitor.nowMs()
        val viewRequestToken = "${uri}_${submitAt}"
        imageView.setTag(R.id.image_monitor_view_token, viewRequestToken)

        // The caller may pass an ImageCallerContext, a plain String scenario or any other object.
        // Only the first two supply a scenario, and the object itself is kept as origin. An
        // explicit adapterPositionOverride wins over the position carried by an incoming
        // ImageCallerContext.
        val baseScenario = when (callerContext) {
            is ImageCallerContext -> callerContext.scenario
            is String -> callerContext
            else -> null
        }
        val baseAdapterPosition = adapterPositionOverride
            ?: (callerContext as? ImageCallerContext)?.adapterPosition

        val imageCallerContext = ImageCallerContext(
            scenario = baseScenario,
            traceId = viewRequestToken,
            adapterPosition = baseAdapterPosition,
            origin = callerContext,
        )

        // setOldController lets Fresco reuse the view's current controller. The listener receives
        // the token so that, on every callback, it can tell whether the view has since moved on to
        // another request.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(imageView.controller)
            .setAutoPlayAnimations(autoPlay)
            .setCallerContext(imageCallerContext)
            .setControllerListener(
                ImageLoadListener(
                    imageView = imageView,
                    viewRequestToken = viewRequestToken,
                    uri = uri,
                    imageCallerContext = imageCallerContext,
                    successCallback = onSuccess,
                    failureCallback = onFailure,
                )
            )
            .build()

        (imageView.hierarchy as? GenericDraweeHierarchy)?.run {
            // Only a GenericDraweeHierarchy is configured. The placeholder and failure drawables
            // change only when given, so earlier ones otherwise remain, while the fade duration is
            // set on every call.
            placeholderResId?.let { setPlaceholderImage(it) }
            failureResId?.let { setFailureImage(it) }
            setFadeDuration(fadeDurationMs)
        }

        // Installing the controller starts the request once the view is attached, and
        // ImageLoadListener.onSubmit runs at that point.
        imageView.controller = controller
    }

    /**
     * A null or empty string shows the placeholder, not the failure image, and returns. The
     * defaults differ from the Uri overload: animations autoplay, the fade is 300 ms and the
     * scenario is "load".
     */
    @JvmOverloads
    fun loadImage(
        imageView: AdvancedDraweeView,
        uriString: String?,
        placeholderResId: Int? = null,
        failureResId: Int? = null,
        options: ResizeOptions? = null,
        autoPlay: Boolean = true,
        fadeDurationMs: Int = 300,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
        callerContext: Any? = "load",
        adapterPositionOverride: Int? = null,
    ) {
        val uri = if (uriString.isNullOrEmpty()) {
            if (placeholderResId != null) imageView.setActualImageResource(placeholderResId)
            return
        } else {
            uriString
        }

        loadImage(
            imageView = imageView,
            uri = uri.toUri(),
            placeholderResId = placeholderResId,
            failureResId = failureResId,
            options = options,
            autoPlay = autoPlay,
            fadeDurationMs = fadeDurationMs,
            onSuccess = onSuccess,
            onFailure = onFailure,
            callerContext = callerContext,
            adapterPositionOverride = adapterPositionOverride,
        )
    }

    @JvmOverloads
    fun loadResource(
        imageView: AdvancedDraweeView,
        resId: Int,
        options: ResizeOptions? = null,
        callerContext: Any? = null,
    ) {
        loadImage(
            imageView = imageView,
            uri = "res:///$resId".toUri(),
            options = options,
            callerContext = callerContext,
        )
    }

    /**
     * Pauses the whole shared pipeline, affecting every view, until resume() is called.
     */
    fun pause() {
        Fresco.getImagePipeline().pause()
    }

    /**
     * Fetches into the disk cache only, at medium priority. With an adapterPosition, the scenario
     * string is wrapped in an ImageCallerContext; otherwise the bare string is passed as the
     * caller context. A null or empty string returns without calling either callback.
     */
    @JvmOverloads
    fun prefetch(
        uriString: String?,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null,
        callerContext: String,
        adapterPosition: Int? = null,
    ) {
        if (uriString.isNullOrEmpty()) return

        val request = ImageRequest.fromUri(uriString.toUri())
        @Suppress("NAME_SHADOWING")
        val callerContext: Any = if (adapterPosition != null) {
            ImageCallerContext(
                scenario = callerContext,
                adapterPosition = adapterPosition,
            )
        } else {
            callerContext
        }
        Fresco.getImagePipeline().prefetchToDiskCache(
            request,
            callerContext,
            Priority.MEDIUM,
            PrefetchRequestListener(
                successCallback = onSuccess,
                failureCallback = onFailure,
            ),
        )
    }

    fun resume() {
        Fresco.getImagePipeline().resume()
    }
}
