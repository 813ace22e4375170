/*
 * Shows a test screen with three image views that demonstrate different ways of loading one remote
 * image through the app's Fresco-based helpers. The activity is reachable through a deep link.
 * `onCreate` inflates the layout, binds the views and then starts every load. `onDestroy` detaches
 * the controllers from all three views.
 */
package com.white.light.valvora.image

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R

@DeepLink("valvora://localtest/image")
class ImageTestActivity : AppCompatActivity() {

    private lateinit var imageView: AdvancedDraweeView
    private lateinit var advancedImageView: AdvancedDraweeView
    private lateinit var fixedImageView: AdvancedDraweeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before `initViews`, because `findViewById` returns null
        // until it exists.
        setContentView(R.layout.activity_image_test)
        initViews()
        // Must run after `initViews`; reading an unassigned lateinit view throws
        // `UninitializedPropertyAccessException`.
        loadImages()
    }

    private fun initViews() {
        imageView = findViewById(R.id.imageView)
        advancedImageView = findViewById(R.id.advancedImageView)
        fixedImageView = findViewById(R.id.fixedImageView)

        // Corner radius and the progress bar are set only on the first view, and before its load
        // starts.
        ImageProcessor.setCornerRadius(imageView, 20f)
        ImageProcessor.setProgressBar(imageView, true)

    }

    private fun loadImages() {
        val imageUrl = "https://images.unsplash.com/photo-1615789591457-74a63395c990"

        // The only load with placeholder, failure image and callbacks; the failure toast prints
        // "null" when no throwable is passed.
        FrescoLoader.loadImage(
            imageView = imageView,
            uriString = imageUrl,
            placeholderResId = R.drawable.premium_photo_1685229468184_7b108912a33b,
            failureResId = R.drawable.cartoon_5207423__340,
            onSuccess = {
                Toast.makeText(this, "图片加载成功", Toast.LENGTH_SHORT).show()
            },
            onFailure = {
                Toast.makeText(this, "图片加载失败: ${it?.message}", Toast.LENGTH_SHORT).show()
            }
        )
        advancedImageView.load(imageUrl, R.drawable.premium_photo_1685229468184_7b108912a33b)
        advancedImageView.setCornerRadius(10f)

        // 配置调整大小参数（限制为100x100像素）
        val resizeOptions = FrescoLoader.createResizeOptions(100, 100)
        // No placeholder or callbacks here; only the resize limit set above applies.
        FrescoLoader.loadImage(
            imageView = fixedImageView,
            uriString = imageUrl,
            options = resizeOptions
        )
        // Warms the cache for a second URL that no view on this screen shows.
        FrescoLoader.prefetch(
            "https://images.unsplash.com/photo-1506744038136-46273834b3fb",
            callerContext = "test"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        imageView.controller = null
        advancedImageView.controller = null
        fixedImageView.controller = null
    }
}
