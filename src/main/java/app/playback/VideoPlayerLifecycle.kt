/*
 * Contract a player meets: report position and playing state, pause, release.
 */
package app.playback

interface VideoPlayerLifecycle {
  val position: Int
  fun isPlaying(): Boolean
  fun pause()
  fun release()
}
