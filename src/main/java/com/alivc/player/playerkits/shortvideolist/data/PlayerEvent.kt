/*
 * An immutable value holding one player event name and its seek flag, read through Java-style
 * getters; fromSeek defaults to false.
 */
package com.alivc.player.playerkits.shortvideolist.data

/**
 * A loading or sync event of the player: "load_start", "load_end", "av_sync_start" or
 * "av_sync_end"; fromSeek marks buffering caused by a seek.
 */
class PlayerEvent(private val event: String, private val fromSeek: Boolean = false) {
    fun getEvent(): String = event

    fun getFromSeek(): Boolean = fromSeek
}
