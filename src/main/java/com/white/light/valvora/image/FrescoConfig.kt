/*
 * Holds process-wide image defaults that each AdvancedDraweeView picks up through
 * applyGlobalConfig when it is attached. It also offers read-only views of Fresco's bitmap memory
 * cache. The setters only store values, so a change reaches a view on its next attach.
 */
package com.white.light.valvora.image

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchy

/**
 * 简单封装方法
 */
object FrescoConfig {
    // === 全局配置 ===
    private var globalPlaceholder: Int? = null
    private var globalFailureImage: Int? = null
    private var globalFadeDuration: Int = 300
    private var globalCornerRadius: Float = 0f
    private var isGlobalCircle: Boolean = false


    fun setGlobalPlaceholder(resId: Int) {
        globalPlaceholder = resId
    }

    fun setGlobalFailureImage(resId: Int) {
        globalFailureImage = resId
    }

    fun setGlobalFadeDuration(globalFadeDuration: Int) {
        this.globalFadeDuration = globalFadeDuration
    }

    fun setGlobalCornerRadius(globalCornerRadius: Float) {
        this.globalCornerRadius = globalCornerRadius
    }

    fun setGlobalCircle(isGlobalCircle: Boolean) {
        this.isGlobalCircle = isGlobalCircle
    }


    /**
     * Placeholder and failure images are set only when configured and only on a
     * GenericDraweeHierarchy. The circle setting wins over the corner radius, and a radius of 0 or
     * less applies no rounding.
     */
    fun applyGlobalConfig(imageView: AdvancedDraweeView) {
        // 使用 hierarchy
        val hierarchy = imageView.hierarchy
        if (hierarchy is GenericDraweeHierarchy) {
            globalPlaceholder?.let { hierarchy.setPlaceholderImage(it) }
            globalFailureImage?.let { hierarchy.setFailureImage(it) }
            hierarchy.setFadeDuration(globalFadeDuration)
        }

        if (isGlobalCircle) {
            ImageProcessor.setCircle(imageView)
        } else if (globalCornerRadius > 0) {
            ImageProcessor.setCornerRadius(imageView, globalCornerRadius)
        }
    }


    // 清除全局配置
    fun clearGlobalConfig() {
        // Resets to the same values as the field initializers. Views that are already configured
        // keep what they received.
        globalPlaceholder = null
        globalFailureImage = null
        globalFadeDuration = 300
        globalCornerRadius = 0f
        isGlobalCircle = false
    }


    fun getMemoryCacheStats(): String{
        // Fresco must already be initialized, because the pipeline factory is read directly.
        val cache = Fresco.getImagePipelineFactory().bitmapMemoryCache
        return "Count: ${cache.count}, Size: ${cache.sizeInBytes}"
    }

    fun getUsedMemory(): Long{
        val cache = Fresco.getImagePipelineFactory().bitmapMemoryCache
        return cache.sizeInBytes.toLong()
    }


}
