/*
 * Holds the episode list in page order. As pages change, it asks VideoPreloader for missing play
 * URLs and writes each answer into the chapter object itself, so later playback finds the URL
 * there. All requests are kept in one container, so destroy can cancel them together.
 */
package com.alivc.player.playerkits.shortvideolist.controller

import android.content.Context
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.VideoInfo
import io.reactivex.rxjava3.disposables.CompositeDisposable
import player.video.ResultCallback
import player.video.VideoPreloader

/**
 * Keeps the list's episodes and fetches ahead the play URL of the episode after the one on screen
 * (chapters that came without one, e.g. from a recommendation feed), so it can start at once.
 */
class AUIShortVideoListController(private val context: Context) {
    private val sources = mutableListOf<ChapterBasicInfo>()
    private val requests = CompositeDisposable()
    private var position = -1

    fun addSource(list: List<ChapterBasicInfo>) {
        sources.addAll(list)
    }

    fun appendMoreSource(dramas: List<DramaBasicInfo>) {
        // Skips chapters already present, compared by equals, and dramas without chapters.
        dramas.forEach { drama ->
            drama.chapters?.filter { it !in sources }?.let { sources.addAll(it) }
        }
    }

    fun loadSources(list: List<ChapterBasicInfo>) {
        sources.clear()
        sources.addAll(list)
    }

    fun updatePositionByPageSelect(position: Int) {
        this.position = position
        // After a settled page change the next episode is fetched; with five sources and page 4
        // selected, index 5 does not exist and nothing is fetched.
        preload(position + 1)
    }

    fun updatePositionWhenFastSlide(position: Int) {
        // During a fast slide the given position itself is fetched, not the one after it.
        preload(position)
    }

    private fun preload(index: Int) {
        val chapter = sources.getOrNull(index) ?: return
        if (chapter.isLocked || !chapter.videoUrl.isNullOrEmpty()) return
        requests.add(
            VideoPreloader.preloadChapterUrl(chapter.chapterId, chapter.dramaId, true, null, object : ResultCallback<VideoInfo> {
                override fun onResult(result: VideoInfo) {
                    // Checked again because the URL may have been filled elsewhere while the
                    // request ran; errors are ignored and leave the chapter for a later attempt.
                    if (chapter.videoUrl.isNullOrEmpty()) {
                        chapter.videoUrl = result.videoUrl
                        chapter.resolutionList = result.resolutionList
                    }
                }

                override fun onError(code: Int, message: String?) {}
            })
        )
    }

    fun destroy() {
        requests.clear()
        sources.clear()
        position = -1
    }
}
