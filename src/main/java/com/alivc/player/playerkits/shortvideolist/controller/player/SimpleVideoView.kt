/*
 * Manages one pooled AliPlayer and one TextureView for a short-video list item. bindVideoData
 * resets per-item state and returns the view. prepareToPlay takes a player from AliPlayerPool when
 * none is held, sets the URL source and prepares it, and the prepared listener then starts
 * playback. The TextureView's surface callbacks create or release a Surface and hand it to the
 * player through posts on the view and launches on a Main-dispatched scope. bindVideoData and
 * releasePlayer bump the gen counter, and every deferred step captures gen and quits if it has
 * moved, so work from an earlier binding cannot touch the current one.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player

import io.reactivex.rxjava3.disposables.Disposable

import player.video.ResultCallback
import player.video.VideoPreloader

import app.log.Logger3

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup

import com.alivc.player.playerkits.shortvideolist.listener.ISimpleVideoViewListener
import com.alivc.player.playerkits.shortvideolist.utils.SLog
import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.UrlPlayer
import com.aliyun.player.source.UrlSource
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.PlayInfo
import com.white.light.valvora.player.data.VideoInfo

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SimpleVideoView(val context: Context) {

    internal val TAG = "SimpleVideoView"

    var mVideoInfo: ChapterBasicInfo? = null
    var mPlayInfo: PlayInfo? = null

    internal var mAliPlayer: AliPlayer? = null
    private val mTextureView = TextureView(context)
    internal var mRenderSurface: Surface? = null
    private var disposable: Disposable? = null

    /**
     * Records which player and SurfaceTexture pair last had setSurface scheduled, so a repeated
     * available callback for the same pair does not set the surface twice; cleared whenever the
     * Surface or binding changes.
     */
    private var attachedPlayer: AliPlayer? = null
    private var attachedSurfaceTexture: SurfaceTexture? = null
    /**
     * The SurfaceTexture that mRenderSurface wraps; it is compared by identity to decide whether a
     * new Surface is needed and whether a destroy callback belongs to the current Surface.
     */
    private var mRenderSurfaceTexture: SurfaceTexture? = null

    /**
     * With a SupervisorJob, one failing child launch does not cancel the other pending ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * TextureView 会同时存在新旧两个 SurfaceTexture。
     * 通过 gen 和 surfaceTexture 作为版本号，避免旧异步事件覆盖新 Surface。
     */
    internal val gen = AtomicInteger(0)
    private var prepareJob: Job? = null

    /**
     * Last state pushed by the state-changed listener, read by start(); it is 0 until the first
     * callback.
     */
    private var mPlayerState: Int = 0

    var playerListener: ISimpleVideoViewListener? = null

    /**
     * Bumping gen first invalidates pending prepare, attach and detach work from the previous
     * binding. For example, gen goes from 4 to 5 and a prepare launched with 4 returns at its next
     * check. The held player and Surface are kept for reuse.
     */
    fun bindVideoData(videoInfo: ChapterBasicInfo?, playInfo: PlayInfo?): TextureView {
        gen.incrementAndGet()
        prepareJob?.cancel()
        prepareJob = null
        resetSurfaceAttachState()

        mVideoInfo = videoInfo
        mPlayInfo = playInfo

        initTextureView()
        return mTextureView
    }

    /**
     * Runs once, right after prepareToPlay takes a new player from the pool. Each callback checks
     * mAliPlayer for null because releasePlayer clears it before destroying the player, so late
     * callbacks are dropped.
     */
    fun initPlayerListener() {

        mAliPlayer?.setOnPreparedListener {
            if (mAliPlayer == null) {
                Logger3.w(TAG, "setOnPreparedListener callback: mAliPlayer is null")
                return@setOnPreparedListener
            }
            playerListener?.onPrepared()
            start()
        }

        mAliPlayer?.setOnStateChangedListener { newState ->
            if (mAliPlayer == null) {
                Logger3.w(TAG, "setOnStateChangedListener callback: mAliPlayer is null, ignore state change")
                return@setOnStateChangedListener
            }
            // Stored before forwarding so that start(), which may be called from the listener,
            // sees the current state.
            mPlayerState = newState
            playerListener?.onStateChanged(newState)
        }

        mAliPlayer?.setOnURLSourceExpiredListener(object : UrlPlayer.OnURLSourceExpiredListener{

            override fun onUrlSourceExpired(
                source: UrlSource?,
                callback: UrlPlayer.SourceRefreshCallback<UrlSource?>?
            ) {
                val oldUrl = source?.uri
                Logger3.e(TAG, "[onUrlSourceExpired] Received expired URL: $oldUrl")

                // A refresh needs both ids; if either is null or empty, the player is told of the
                // failure at once.
                val chapterId = mVideoInfo?.chapterId
                val dramaId = mVideoInfo?.dramaId
                if (chapterId.isNullOrEmpty()|| dramaId.isNullOrEmpty()) {
                    callback?.onError("not available video info")
                    return
                }
                // Only the most recent refresh request is kept, and releasePlayer disposes that
                // one.
                disposable = VideoPreloader.preloadChapterUrl(mVideoInfo?.chapterId!!,
                    mVideoInfo?.dramaId!!,
                    false,
                    null,
                    object : ResultCallback<VideoInfo>{

                        override fun onError(code: Int, message: String?) {
                            callback?.onError("get url failed $code; $message")
                        }

                        override fun onResult(videoInfo: VideoInfo) {
                            Logger3.d(TAG, 12, "new auth url: $videoInfo", false)
                            // The replacement source carries only the fresh uri.
                            val refreshedSource = UrlSource()
                            refreshedSource.uri = videoInfo.videoUrl
                            callback?.onSuccess(refreshedSource)
                        }
                    })

            }

        })

        mAliPlayer?.setOnRenderingStartListener {
            if (mAliPlayer == null) {
                Logger3.w(TAG, "setOnRenderingStartListener callback: mAliPlayer is null, ignore")
                return@setOnRenderingStartListener
            }
            playerListener?.onRenderingStart()
        }

        mAliPlayer?.setOnCompletionListener {
            if (mAliPlayer == null) {
                Logger3.w(TAG, "setOnCompletionListener callback: mAliPlayer is null, ignore")
                return@setOnCompletionListener
            }
            playerListener?.onVideoCompletion()
        }

        mAliPlayer?.setOnErrorListener { errorInfo ->
            if (mAliPlayer == null) {
                Logger3.w(TAG, "setOnErrorListener callback: mAliPlayer is null, ignore")
                return@setOnErrorListener
            }
            playerListener?.onPlayError(
                errorInfo.code.value,
                errorInfo.msg,
                errorInfo.extra
            )
        }
    }

    /**
     * Removing the view from any old parent lets the caller add it to a new container; the
     * listener is installed again on every bind.
     */
    fun initTextureView() {
        if (mTextureView.parent != null) {
            val parent = mTextureView.getParent() as ViewGroup
            parent.removeView(mTextureView)
        }
        mTextureView.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                attachRenderSurfaceAsync(surface)
            }

            // Skipped when no player exists yet; otherwise the player is told of the new size on
            // the main scope.
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                val player = mAliPlayer ?: return
                scope.launch {
                    player.surfaceChanged()
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                detachRenderSurfaceAsync(surface)
                // Returning true lets TextureView release the SurfaceTexture itself once this
                // callback returns.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        })
    }


    /**
     * Captures gen at call time and checks it before launching, after getting a player and before
     * prepare(). The uri prefers playInfo.videoUrl and falls back to videoInfo.videoUrl. A held
     * player is reused; only a newly pooled one gets listeners.
     */
    fun prepareToPlay(
        playInfo: PlayInfo?,
        videoInfo: ChapterBasicInfo?
    ) {
        val operationId = gen.get()
        prepareJob?.cancel()
        prepareJob = scope.launch {
            if (operationId != gen.get()) return@launch

            val player = mAliPlayer
                ?: AliPlayerPool.getPlayerInstance(context).also {
                    // If gen moved on while the pooled player was being obtained, the player is
                    // handed straight to destroyAliPlayerInstance and is never stored.
                    if (operationId != gen.get()) {
                        AliPlayerPool.destroyAliPlayerInstance(it)
                        return@launch
                    }
                    mAliPlayer = it
                    initPlayerListener()
                }
            val urlSource = UrlSource().apply {
                uri = playInfo?.videoUrl ?: videoInfo?.videoUrl
            }
            player.setDataSource(urlSource)
            player.setStartTime(0, IPlayer.SeekMode.Accurate)
            // The surface is set here only if one already exists; otherwise
            // attachRenderSurfaceAsync sets it once the texture becomes available.
            mRenderSurface?.let { player.setSurface(it) }

            if (operationId != gen.get()) return@launch
            player.prepare()
        }
    }

    /**
     * Called both by the prepared listener and by outside callers; it is skipped only when the
     * last recorded state is 3.
     */
    fun start() {
        // state 3: the player is already started
        if (mPlayerState != 3) {
            mAliPlayer?.start()
        }
    }

    /**
     * The order matters. Bumping gen and cancelling prepare makes deferred work drop out, and
     * clearing mAliPlayer before destroying the player makes its listeners ignore late callbacks.
     * After that the Surface is released and the view is detached.
     */
    fun releasePlayer() {
        disposable?.dispose()
        gen.incrementAndGet()
        prepareJob?.cancel()
        prepareJob = null

        val player = mAliPlayer
        mAliPlayer = null
        resetSurfaceAttachState()
        AliPlayerPool.destroyAliPlayerInstance(player, callback = null)
        releaseRenderSurface()

        if (mTextureView.parent != null) {
            val parent = mTextureView.getParent() as ViewGroup
            parent.removeView(mTextureView)
        }
    }

    /**
     * The work is posted to the view and proceeds only if gen is unchanged and the view still
     * shows this exact SurfaceTexture. A new Surface is built only for a different texture, and
     * the old one is released first. With no player yet, prepareToPlay applies mRenderSurface
     * later.
     */
    private fun attachRenderSurfaceAsync(surfaceTexture: SurfaceTexture) {
        val operationId = gen.get()
        mTextureView.post {
            if (operationId != gen.get() || mTextureView.surfaceTexture != surfaceTexture) return@post
            if (mRenderSurfaceTexture !== surfaceTexture) {
                mRenderSurface?.release()
                mRenderSurface = Surface(surfaceTexture)
                mRenderSurfaceTexture = surfaceTexture
                resetSurfaceAttachState()
            }

            val player = mAliPlayer ?: return@post
            if (attachedPlayer === player && attachedSurfaceTexture === surfaceTexture) return@post

            val renderSurface = mRenderSurface ?: return@post
            attachedPlayer = player
            attachedSurfaceTexture = surfaceTexture
            // This second gen check covers a player that is released or replaced between this post
            // and the launched setSurface.
            val playerGeneration = gen.get()
            scope.launch {
                // 播放器初始化可能有延迟，丢弃已经被释放或替换的旧版本任务。
                if (playerGeneration != gen.get()) return@launch
                player.setSurface(renderSurface)
            }
        }
    }

    private fun detachRenderSurfaceAsync(surfaceTexture: SurfaceTexture) {
        val operationId = gen.get()
        // The player is captured at callback time; the post acts only if that same player is still
        // held and the destroyed texture is the current one.
        val player = mAliPlayer
        mTextureView.post {
            if (operationId != gen.get() || mAliPlayer !== player || mRenderSurfaceTexture !== surfaceTexture) return@post
            val playerGeneration = gen.get()
            scope.launch {
                // setSurface(null) 是异步任务；TextureView 的 SurfaceTexture 允许在这段时间内释放。
                if (playerGeneration != gen.get()) return@launch
                player?.setSurface(null)
            }
            // This runs inside the posted block, so the Surface is released before the launched
            // setSurface(null) is dispatched.
            releaseRenderSurface()
        }
    }

    /**
     * Clearing the pair forces the next attach to call setSurface again, even for the same player
     * and texture.
     */
    private fun resetSurfaceAttachState() {
        attachedPlayer = null
        attachedSurfaceTexture = null
    }

    /**
     * With no Surface it only clears the tracking fields, so repeated calls do nothing more. The
     * fields are cleared before release(), so they stay cleared if it throws, and the exception is
     * only logged.
     */
    fun releaseRenderSurface() {
        val renderSurface = mRenderSurface ?: run {
            mRenderSurfaceTexture = null
            resetSurfaceAttachState()
            return
        }
        mRenderSurface = null
        mRenderSurfaceTexture = null
        resetSurfaceAttachState()
        try {
            renderSurface.release()
        } catch (e: Exception) {
            SLog.w(this, "Surface.release error: ${e.message}")
        }
    }
}
