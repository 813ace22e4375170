/*
 * Supplies a player's current time and duration as integers.
 */
package video

/**
 * 播放器时间信息抽象
 */
interface VideoTimeSource {
    fun getCurrentTime(): Int
    fun getDuration(): Int
}
