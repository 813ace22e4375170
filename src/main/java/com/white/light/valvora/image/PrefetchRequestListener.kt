/*
 * Passes the outcome of a pipeline prefetch to optional callbacks and ignores the request details.
 */
package com.white.light.valvora.image

import com.facebook.imagepipeline.listener.BaseRequestListener
import com.facebook.imagepipeline.request.ImageRequest

/**
 * All other BaseRequestListener events keep their base no-op behaviour.
 */
class PrefetchRequestListener(
    private val successCallback: (() -> Unit)? = null,
    private val failureCallback: ((Throwable) -> Unit)? = null,
) : BaseRequestListener() {
    override fun onRequestSuccess(
        request: ImageRequest,
        requestId: String,
        isPrefetch: Boolean,
    ) {
        successCallback?.invoke()
    }

    override fun onRequestFailure(
        request: ImageRequest,
        requestId: String,
        throwable: Throwable,
        isPrefetch: Boolean,
    ) {
        failureCallback?.invoke(throwable)
    }
}
