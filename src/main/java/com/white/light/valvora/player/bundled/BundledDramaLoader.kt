package com.white.light.valvora.player.bundled

import android.content.Context
import com.google.gson.Gson
import com.white.light.valvora.player.data.DramaBasicInfo

/**
 * The dramas shipped with the app (the bundled-video asset pack, installed with the app's assets):
 * BundledVideoInitTask hands over the configured drama/chapter pairs; a configured drama's detail
 * is read from the pack's JSON (bundled_video_pack/<drama_id>.json), in the shape of the
 * video_detail answer.
 */
object BundledDramaLoader {
    const val PACK_DIR = "bundled_video_pack"

    class ChapterRef(val dramaId: String, val chapterId: String)

    @Volatile
    var entries: List<ChapterRef> = emptyList()
        private set

    @Volatile
    var configured = false

    @Volatile
    var configuredAtMs = 0L

    /** Drama ids read from the pack so far in this session. */
    private val loaded = HashSet<String>()

    fun configure(entries: List<ChapterRef>) {
        this.entries = entries
    }

    fun resetProgress() {
        synchronized(loaded) { loaded.clear() }
    }

    fun isConfigured(dramaId: String): Boolean = entries.any { it.dramaId == dramaId }

    fun assetPath(dramaId: String): String = "$PACK_DIR/$dramaId.json"

    fun loadDramaInfo(context: Context, dramaId: String): DramaBasicInfo? = try {
        val json = context.assets.open(assetPath(dramaId)).bufferedReader().use { it.readText() }
        Gson().fromJson(json, DramaBasicInfo::class.java)?.also { synchronized(loaded) { loaded.add(dramaId) } }
    } catch (e: Exception) {
        null
    }
}
