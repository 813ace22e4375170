/*
 * Sets up the Fresco image pipeline once per process and offers cache upkeep on top of it. The
 * startup task's run goes to ensureInitialized, which checks a shared volatile flag twice around a
 * lock, so only the first caller builds a fresh instance and calls initializeInternal. That builds
 * an OkHttp-backed config with a disk cache under the app cache directory, a bitmap memory cache
 * sized from the heap, and a trim registry that is also registered for Android memory callbacks.
 * The clear methods do nothing until that flag is set, while getCacheSize reads the disk directory
 * directly.
 */
package com.white.light.valvora.image

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.internal.Supplier
import com.facebook.common.memory.MemoryTrimType
import com.facebook.common.memory.MemoryTrimmable
import com.facebook.common.memory.MemoryTrimmableRegistry
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.listener.RequestLoggingListener
import startup.InitTask
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient

class FrescoInitializer : InitTask {

    /**
     * Read only inside the memory cache supplier's lambda, so the heap fraction is computed on
     * first use rather than at construction.
     */
    private val maxMemoryCacheSize: Int by lazy {
        computeMaxMemoryCacheSize()
    }

    /**
     * The disk quotas derive from this: 200 MB normally, 100 MB on low disk space and 50 MB on
     * very low disk space.
     */
    private val maxDiskCacheSize: Long = 200L * 1024 * 1024 // 200MB

    /**
     * The task runs off the UI thread, the main thread does not wait for it, and it has no
     * prerequisite tasks.
     */
    override fun timeout(): Long = 5000L

    override fun waitOnMainThread(): Boolean = false

    override fun runOnUIThread(): Boolean = false

    override fun dependencies(): List<Class<out InitTask>> = emptyList()

    override fun run(context: Context) {
        ensureInitialized(context)
    }

    companion object {
        private fun computeMaxMemoryCacheSize(): Int {
            // For example, a 256 MiB heap (268435456 bytes) gives 33554432 bytes, or 32 MiB, of
            // bitmap cache.
            val maxMemory = Runtime.getRuntime().maxMemory().toInt()
            return maxMemory / 8 // 1/8 of heap
        }

        private fun getFileLength(file: File): Long = file.length()

        /**
         * Only these three low-memory types clear Fresco's memory caches; OnAppBackgrounded and
         * the critical-foreground type fall to the empty branch.
         */
        private fun onMemoryTrim(trimType: MemoryTrimType?) {
            when (trimType) {
                MemoryTrimType.OnCloseToDalvikHeapLimit,
                MemoryTrimType.OnSystemLowMemoryWhileAppInForeground,
                MemoryTrimType.OnSystemLowMemoryWhileAppInBackground -> {
                    Fresco.getImagePipeline().clearMemoryCaches()
                }
                else -> {}
            }
        }

        /**
         * Only regular files count, so directories add no length to the total.
         */
        private fun isCacheFile(file: File): Boolean {
            return file.isFile
        }

        @Volatile
        private var initialized = false

        fun isInitialized(): Boolean = initialized

        /**
         * The unlocked first check skips the lock once setup is done, and the second check inside
         * the lock stops a racing caller from setting up twice; a null client makes the pipeline
         * build a new default one.
         */
        fun ensureInitialized(context: Context, okHttpClient: OkHttpClient? = null) {
            if (initialized) return

            synchronized(this) {
                if (initialized) return
                // A new instance is needed because the config builders are instance members.
                FrescoInitializer().initializeInternal(context, okHttpClient)
            }
        }
    }

    private fun createMemoryTrimmableRegistry(): MemoryTrimmableRegistry {
        // One object serves as both Fresco's registry and Android's memory callback, so system
        // trim signals go straight to every registered trimmable; the copy-on-write list lets
        // dispatch iterate while other threads register.
        return object : MemoryTrimmableRegistry, ComponentCallbacks2 {
            private val trimmables = CopyOnWriteArrayList<MemoryTrimmable>()
            override fun registerMemoryTrimmable(trimmable: MemoryTrimmable) { trimmables.add(trimmable) }
            override fun unregisterMemoryTrimmable(trimmable: MemoryTrimmable) { trimmables.remove(trimmable) }
            override fun onTrimMemory(level: Int) {
                // Thresholds are checked from highest down, so the strongest match wins:
                // TRIM_MEMORY_COMPLETE (80) maps to background low memory, UI_HIDDEN (20) to
                // backgrounded, and RUNNING_MODERATE (5) returns without trimming.
                val trimType = when {
                    level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE ->
                        MemoryTrimType.OnSystemLowMemoryWhileAppInBackground
                    level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> MemoryTrimType.OnAppBackgrounded
                    level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ->
                        MemoryTrimType.OnSystemMemoryCriticallyLowWhileAppInForeground
                    level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ->
                        MemoryTrimType.OnSystemLowMemoryWhileAppInForeground
                    else -> return
                }
                trimmables.forEach { it.trim(trimType) }
            }
            /**
             * A low-memory call is treated like running-low in the foreground, which onMemoryTrim
             * turns into a memory-cache clear.
             */
            override fun onLowMemory() {
                trimmables.forEach { it.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground) }
            }
            override fun onConfigurationChanged(newConfig: Configuration) {}
        }.also { registry ->
            registry.registerMemoryTrimmable(MemoryTrimmable { trimType -> onMemoryTrim(trimType) })
        }
    }

    private fun createDiskCacheConfig(context: Context): DiskCacheConfig {
        // The folder cacheDir/fresco_cache must match the path getCacheSize walks.
        return DiskCacheConfig.newBuilder(context)
            .setBaseDirectoryPath(context.cacheDir)
            .setBaseDirectoryName("fresco_cache")
            .setMaxCacheSize(maxDiskCacheSize)
            .setMaxCacheSizeOnLowDiskSpace(maxDiskCacheSize / 2)
            .setMaxCacheSizeOnVeryLowDiskSpace(maxDiskCacheSize / 4)
            .setVersion(1)
            .build()
    }

    private fun createMemoryCacheParamsSupplier(): Supplier<MemoryCacheParams> {
        // In Fresco's argument order, the total cache and the eviction queue are both capped at
        // the heap eighth, while entry counts and the size of a single entry are unbounded.
        return Supplier {
            MemoryCacheParams(
                maxMemoryCacheSize,
                Int.MAX_VALUE,
                maxMemoryCacheSize,
                Int.MAX_VALUE,
                Int.MAX_VALUE
            )
        }
    }

    private fun createImagePipelineConfig(
        context: Context,
        okHttpClient: OkHttpClient?
    ): ImagePipelineConfig {
        // newBuilder copies the settings, so adding the listener factory leaves the caller's
        // client unchanged.
        val builder = (okHttpClient ?: OkHttpClient()).newBuilder()
        builder.eventListenerFactory(ImageOkHttpEventListenerFactory)
        val client = builder.build()

        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha.
        return OkHttpImagePipelineConfigFactory.newBuilder(context, client)
            .setDownsampleEnabled(true)
            .setBitmapsConfig(Bitmap.Config.RGB_565)
            .setResizeAndRotateEnabledForNetwork(true)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setRequestListeners(
                setOf<RequestListener>(
                    RequestLoggingListener(),
                    ImageSourceListener()
                )
            )
            .setMemoryTrimmableRegistry(createMemoryTrimmableRegistry())
            .setMainDiskCacheConfig(createDiskCacheConfig(context))
            .setBitmapMemoryCacheParamsSupplier(createMemoryCacheParamsSupplier())
            .setCacheKeyFactory(UrlWithoutQueryCacheKeyFactory)
            // Fresco's native parts (native memory chunks, JPEG transcoder) are built for Android's
            // ABIs and load only on Android's runtime; elsewhere (a JVM host such as Robolectric)
            // the pipeline takes its Java parts: heap-buffer memory chunks and the Java transcoder.
            .apply {
                // Android runtimes, ART included, report "Dalvik" here.
                if (System.getProperty("java.vm.name") != "Dalvik") {
                    setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                }
            }
            .build()
    }

    private fun initializeInternal(context: Context, okHttpClient: OkHttpClient?) {
        if (initialized) return

        ImageMonitor.logEnabled = false
        ImageMonitor.reportEnabled = true
        ImageMonitor.networkEventEnabled = false
        ImageMonitor.sampleRate = 1.0f
        ImageMonitor.networkSampleRate = 0.10f

        val config = createImagePipelineConfig(context, okHttpClient)
        Fresco.initialize(context, config)
        (config.memoryTrimmableRegistry as? ComponentCallbacks2)?.let {
            context.applicationContext.registerComponentCallbacks(it)
        }
        // The flag is set last, so if Fresco.initialize throws it stays false and a later call
        // tries again.
        initialized = true
    }

    /**
     * Sums the sizes of regular files anywhere under the folder, returning 0 when it does not
     * exist; this works even before setup.
     */
    fun getCacheSize(context: Context): Long {
        val cacheDir = File(context.cacheDir, "fresco_cache")
        return if (cacheDir.exists()) {
            cacheDir.walkTopDown()
                .filter { isCacheFile(it) }
                .sumOf { getFileLength(it) }
        } else {
            0L
        }
    }

    fun clearMemoryCache() {
        // The guard keeps the call away from Fresco's pipeline before Fresco.initialize has run.
        if (!initialized) return
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    fun clearDiskCache() {
        if (!initialized) return
        Fresco.getImagePipeline().clearDiskCaches()
    }

    fun clearCache() {
        if (!initialized) return
        // Clears memory and disk caches together.
        Fresco.getImagePipeline().clearCaches()
    }
}
