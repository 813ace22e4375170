/*
 * Reuses native player instances across episode pages. Up to two idle players wait in a deque
 * guarded by its own lock; getPlayerInstance takes one out, and destroyAliPlayerInstance resets a
 * player and puts it back. An empty pool makes a new player on the spot, and when the pool is full
 * the returned player is released.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import java.util.ArrayDeque

/**
 * Player instances kept ready for the episode pages: created ahead (asyncInitPlayerInstance, when
 * the home screen attaches), handed out by getPlayerInstance and given back, stopped, by
 * destroyAliPlayerInstance. At most [MAX_IDLE] idle players are kept; the rest are released.
 */
object AliPlayerPool {
    private const val MAX_IDLE = 2

    private val idle = ArrayDeque<AliPlayer>()
    private val main = Handler(Looper.getMainLooper())

    fun asyncInitPlayerInstance(context: Context) {
        // The application context is captured so pooled players do not keep the calling activity
        // alive.
        val app = context.applicationContext
        main.post {
            synchronized(idle) {
                while (idle.size < MAX_IDLE) idle.add(AliPlayerFactory.createAliPlayer(app))
            }
        }
    }

    fun getPlayerInstance(context: Context): AliPlayer =
        synchronized(idle) { idle.pollFirst() } ?: AliPlayerFactory.createAliPlayer(context.applicationContext)

    fun destroyAliPlayerInstance(player: AliPlayer?, callback: (() -> Unit)? = null) {
        // A null player still gets its callback, so callers can chain on the callback either way.
        if (player == null) {
            callback?.invoke()
            return
        }
        player.stop()
        player.setSurface(null)
        // Listeners of the page that used it go with it; a reused player starts clean.
        player.setOnPreparedListener(null)
        player.setOnRenderingStartListener(null)
        player.setOnCompletionListener(null)
        player.setOnErrorListener(null)
        player.setOnInfoListener(null)
        player.setOnStateChangedListener(null)
        player.setOnLoadingStatusListener(null)
        player.setLoop(false)
        player.setSpeed(1f)
        // add returns true when the player joins the pool; if two idle players are already kept,
        // the player is released instead.
        val kept = synchronized(idle) { if (idle.size < MAX_IDLE) idle.add(player) else false }
        if (!kept) player.release()
        callback?.invoke()
    }
}
