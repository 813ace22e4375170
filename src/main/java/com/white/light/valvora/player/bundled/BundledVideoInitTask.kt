/*
 * Reads a JSON array of drama and chapter id pairs from the app's assets and passes it to
 * BundledDramaLoader on each run. After that, a double-checked flag on the loader lets only the
 * first run that finds it unset go on. That run records the configure time, resets the loader's
 * progress and starts asset pack monitoring. The monitoring is a one-off state query for
 * "bundled_video_pack" plus a listener for later state updates, and both only log.
 */
package com.white.light.valvora.player.bundled

import android.content.Context
import android.os.SystemClock
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import app.log.Logger3 as Logger
import org.json.JSONArray
import startup.InitTask

class BundledVideoInitTask : InitTask {

    companion object {
        private const val TAG = "BundledVideo"
        private const val CONFIG_ASSET = "bundled_drama_config.json"
    }

    /**
     * Any exception from a missing asset, malformed JSON or an absent key discards everything
     * parsed so far and yields an empty list. For example, with three entries where the second
     * lacks "chapter_id", the result is empty, not one entry.
     */
    private fun loadConfig(context: Context): List<BundledDramaLoader.ChapterRef> = try {
        val json = context.assets.open(CONFIG_ASSET)
            .bufferedReader().use { it.readText() }
        val arr = JSONArray(json)
        val entries = ArrayList<BundledDramaLoader.ChapterRef>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            entries.add(
                BundledDramaLoader.ChapterRef(
                    dramaId = obj.getString("drama_id"),
                    chapterId = obj.getString("chapter_id"),
                )
            )
        }
        Logger.d(TAG, 12, "loadConfig: entries=${entries.map { "(dramaId=${it.dramaId}, chapterId=${it.chapterId})" }}", false)
        entries
    } catch (e: Exception) {
        Logger.e(TAG, "loadConfig: failed to read $CONFIG_ASSET: ${e.javaClass.simpleName}: ${e.message}")
        emptyList()
    }

    override fun run(context: Context) {
        val entries = loadConfig(context)
        // The loader is configured on every run, before the flag check below, so a repeat run
        // still replaces its entries.
        BundledDramaLoader.configure(entries)
        Logger.d(
            TAG,
            12,
            "configured: entries=${entries.map { "(dramaId=${it.dramaId}, chapterId=${it.chapterId})" }}, thread=${Thread.currentThread().name}, uptimeMs=${SystemClock.uptimeMillis()}",
            false
        )

        // 注册全局 listener，追踪资源包下载状态
        if (BundledDramaLoader.configured) return
        // The first check skips the lock once the flag is set. The second check, made while
        // holding the loader's monitor, lets only one of two racing threads set the flag and
        // continue.
        synchronized(BundledDramaLoader) {
            if (BundledDramaLoader.configured) return
            BundledDramaLoader.configured = true
        }
        // The time is taken from the uptime clock, which counts from boot and excludes deep sleep,
        // so it is comparable only with other uptime readings.
        BundledDramaLoader.configuredAtMs = SystemClock.uptimeMillis()

        BundledDramaLoader.resetProgress()

        // The application context is handed to the factory rather than the caller's context.
        val appContext = context.applicationContext
        try {
            val assetPackManager = AssetPackManagerFactory.getInstance(appContext)

            // 监听 pack 状态变化
            assetPackManager
                .requestPackStates(listOf("bundled_video_pack"))
                .addOnSuccessListener { result ->
                    val pack = result.packStates()["bundled_video_pack"] ?: run {
                        Logger.d(TAG, 12, "monitoring: pack 'bundled_video_pack' not found in result", false)
                        // A missing pack only logs; the listener registered below is still set up.
                        return@addOnSuccessListener
                    }
                    // Integer division truncates; 1,572,864 bytes logs as 1MB, and anything under
                    // 1 MiB logs as 0.
                    val sizeMb = pack.totalBytesToDownload() / (1024 * 1024)
                    Logger.d(TAG, 12, "pack status=${pack.status()}, totalBytesToDownload=${sizeMb}MB", false)
                }
                .addOnFailureListener { e ->
                    Logger.e(TAG, "monitoring: pack state error: ${e.javaClass.simpleName}: ${e.message}")
                }

            // 监听 pack 下载进度
            assetPackManager.registerListener { state ->
                Logger.d(
                    TAG,
                    12,
                    "pack state: status=${state.status()}, ${state.bytesDownloaded()}/${state.totalBytesToDownload()}",
                    false
                )
            }

        } catch (e: Exception) {
            // This catches only exceptions thrown while setting up; a failed state query arrives
            // asynchronously in the failure listener above.
            Logger.e(TAG, "monitoring: setup failed: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /**
     * Reports a background task that the main thread does not wait for, with a 5000 ms timeout and
     * no prerequisite tasks.
     */
    override fun runOnUIThread(): Boolean = false
    override fun waitOnMainThread(): Boolean = false
    override fun timeout(): Long = 5000L
    override fun dependencies(): List<Class<out InitTask>> = emptyList()
}
