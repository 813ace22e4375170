/*
 * Connects a TextureView to an AliPlayer and keeps frame figures for each page's playback.
 * Whichever of the surface and the player arrives second completes the connection: bindPlayer
 * attaches an existing surface, and a newly available surface goes to the bound player. Frame
 * counts are estimated as time spent playing times the nominal rate, and consumeFrameStats reads
 * them and resets them.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.aliyun.player.AliPlayer

/**
 * The video surface of an episode page: a TextureView whose surface is handed to the bound player,
 * and the frame statistics of what was shown (frames counted from the position reports while
 * playing, at the nominal frame rate when the stream gives one).
 */
class AliVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Frame figures of one page's playback, reported by the list when the page is released. */
    class FrameStats(
        val renderedFrameCount: Int,
        val nominalFps: Float,
        val fpsAvg: Float,
        val fpsMin: Float,
        val fpsMax: Float,
    )

    private val textureView = TextureView(context)
    private var surface: Surface? = null
    private var player: AliPlayer? = null

    private var nominalFps = 0f
    private var renderedFrames = 0
    private var playStartMs = 0L
    private var playedMs = 0L
    private var fpsMin = 0f
    private var fpsMax = 0f

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                surface = Surface(texture)
                player?.setSurface(surface)
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
                player?.surfaceChanged()
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // The player is detached before the surface is released so it stops drawing into
                // it first; returning true lets the TextureView release its SurfaceTexture.
                player?.setSurface(null)
                surface?.release()
                surface = null
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
    }

    fun bindPlayer(player: AliPlayer?) {
        this.player = player
        surface?.let { player?.setSurface(it) }
    }

    fun setNominalFps(fps: Float) {
        nominalFps = fps
    }

    /** Playback ran from the last start to now: counts its frames at the nominal rate. */
    fun onPlaying(playing: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (playing) {
            // A start is recorded only once, so repeated playing reports keep the first start
            // time; a value of 0 means no span is open.
            if (playStartMs == 0L) playStartMs = now
            return
        }
        if (playStartMs == 0L) return
        val span = now - playStartMs
        playStartMs = 0L
        if (span <= 0) return
        playedMs += span
        val fps = if (nominalFps > 0) nominalFps else 0f
        // Example: 30 fps over 1,234 ms gives 37.02, truncated to 37 frames; with no nominal rate
        // the time still counts but adds no frames, which lowers the average.
        renderedFrames += (span * fps / 1000f).toInt()
        if (fps > 0) {
            fpsMin = if (fpsMin == 0f) fps else minOf(fpsMin, fps)
            fpsMax = maxOf(fpsMax, fps)
        }
    }

    /** The figures since the last call, or null when nothing played. */
    fun consumeFrameStats(): FrameStats? {
        // Closes any open span first, so counting stops until onPlaying(true) is called again; for
        // example, 60 frames over 2,000 ms give an fpsAvg of 30.
        onPlaying(false)
        if (playedMs <= 0) return null
        val stats = FrameStats(renderedFrames, nominalFps, renderedFrames * 1000f / playedMs, fpsMin, fpsMax)
        renderedFrames = 0
        playedMs = 0L
        fpsMin = 0f
        fpsMax = 0f
        return stats
    }
}
