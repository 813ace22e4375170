/*
 * Makes Fresco compute cache keys from the image URL with its query string removed. URLs that
 * differ only in their query therefore share one bitmap, encoded and post-processed cache entry.
 * Each override rewrites the request and then defers to the default key logic.
 */
package com.white.light.valvora.image

import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * 移除带query参数请求的缓存key
 */
object UrlWithoutQueryCacheKeyFactory : DefaultCacheKeyFactory() {


    private fun sanitizeRequest(request: ImageRequest):ImageRequest{
        request.sourceUri?.let {
            val originUrl = it.toString()
            val newUrl = originUrl.substringBefore("?")
            if (newUrl!=originUrl){
                val newUri = Uri.parse(newUrl)
                return ImageRequestBuilder.fromRequest(request)
                    .setSource(newUri)
                    .build()
            }
        }
        return request
    }

    override fun getBitmapCacheKey(
        request: ImageRequest,
        callerContext: Any?
    ): CacheKey {
        return super.getBitmapCacheKey(sanitizeRequest(request), callerContext)
    }

    override fun getEncodedCacheKey(
        request: ImageRequest,
        callerContext: Any?
    ): CacheKey {
        return super.getEncodedCacheKey(sanitizeRequest(request),callerContext)
    }

    override fun getPostprocessedBitmapCacheKey(
        request: ImageRequest,
        callerContext: Any?
    ): CacheKey {
        return super.getPostprocessedBitmapCacheKey(sanitizeRequest(request),callerContext)
    }

}
