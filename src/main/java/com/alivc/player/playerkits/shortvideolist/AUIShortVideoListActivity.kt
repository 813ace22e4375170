/*
 * Hosts a fullscreen short-video list fragment as the target of a deep link, and lays it out
 * behind transparent system bars with a swipe-back gesture and a shared-element placeholder image.
 * It also runs picture-in-picture: PipHelper callbacks pass play, seek and screen on/off events to
 * the fragment, and playerStateListener turns auto-enter on or off as playback changes. onCreate
 * records a start time, a received-bytes baseline and per-frame timings. handleExitOnce uses these
 * to report exit and UI-smoothness analytics exactly once, whether onPause or onDestroy reaches it
 * first. The PlayerEndView methods delegate to the activity-scoped view model, and exit
 * recommendations are delivered through observers that fire only once.
 */
package com.alivc.player.playerkits.shortvideolist

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.TrafficStats
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.transition.Transition
import android.view.FrameMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.airbnb.deeplinkdispatch.DeepLink
import com.alivc.player.playerkits.shortvideolist.pip.PipActivityHolder
import com.alivc.player.playerkits.shortvideolist.pip.PipHelper
import com.alivc.player.playerkits.shortvideolist.viewmodel.AUIShortVideoListViewModel
import com.white.light.popkon.commonui.swipebacklayout.SwipeBackLayout
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.player.data.RecommendFeedItem
import com.white.light.valvora.skeleton.BasicActivity
import com.white.light.valvora.R
import appcontext.AppContextHolder
import services.AppServices
import util.DensityUtil
import app.player.analytics.PlayerAnalytics
import app.player.analytics.PlayerListeners
import app.player.analytics.SwipeBackHelper
import app.paywall.ads.PlayerEventListener
import player.video.PlayerEndView
import player.video.RecommendFeedCallback
import insets.ViewInsetsListener
import app.log.Logger3
import app.log.TimeTracker
import ad.rewarded.RewardedAdLoader2
import ui.removeOverlayFromActivity
import di.DependencyInjector
import services.FirstRechargePendantService
import locator.ServiceLocator
import app.login.impl.LoginService
import notification.NotificationService
import playerlife.VideoPlayerLifecycle

/**
 * The deep link opens this screen, and the intent extras are handed unchanged to the list fragment
 * as its arguments.
 */
@DeepLink("valvora://player")
class AUIShortVideoListActivity : BasicActivity() , PlayerEndView{

    private val TAG = "AUIShortVideoListActivity"

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Created on a fresh launch, looked up from the container after recreation, and set to null in
     * onDestroy; every delegating call treats null as a no-op or a null result.
     */
    private var mShortVideoListFragment: AUIShortVideoListFragment? = null
    private var swipeBackLayout: SwipeBackLayout? = null
    /**
     * Scoped to this activity, so it survives configuration changes; it is first built when a
     * PlayerEndView method reaches it.
     */
    private val viewModel: AUIShortVideoListViewModel by lazy { ViewModelProvider(this).get(AUIShortVideoListViewModel::class.java) }
    /**
     * Lazy because findViewById only works after setContentView; setTransitionView is the first
     * reader and runs after the layout is set.
     */
    private val imgTransition by lazy {
        findViewById<AdvancedDraweeView>(R.id.img_transition)
    }
    private var pipHelper: PipHelper? = null
    /**
     * Set only when the screen-off callback paused playback inside PIP, so screen-on resumes only
     * what it paused itself.
     */
    private var wasPlayingBeforeScreenOff: Boolean = false
    /**
     * True from onStop until the next onResume; onPictureInPictureModeChanged uses it to tell a
     * dismissed PIP window (stopped) apart from one expanded back to full screen.
     */
    private var isStoped: Boolean = false
    /**
     * Guards handleExitOnce, which both onPause and onDestroy call when finishing, so exit
     * analytics are sent once.
     */
    private var hasHandledExit: Boolean = false
    private var startTime = 0L
    /**
     * A value of -1 means no baseline was taken; handleExitOnce then leaves traffic out of the
     * report.
     */
    private var sessionStartRxBytes: Long = -1L
    private var frameMetricsListener: Window.OnFrameMetricsAvailableListener? = null
    /**
     * These counters are written on the main looper by the frame listener and read on the main
     * thread by reportUiFpsMetrics.
     */
    private var uiTotalFrameCount: Int = 0
    private var uiJankyFrameCount: Int = 0
    private var uiSevereJankyCount: Int = 0
    /**
     * Kept as fields so clearExitRecommendObservers can detach them after the first result or
     * error.
     */
    private var exitRecommendObserver: Observer<List<RecommendFeedItem>>? = null
    private var exitRecommendErrorObserver: Observer<Int>? = null

    /**
     * Runs only when there is no saved state, so a fragment that was restored is not added a
     * second time; commit is asynchronous.
     */
    private fun addFragmentView() {
        mShortVideoListFragment?.let {
            // 2. 拿到 FragmentManager
            supportFragmentManager.beginTransaction()
                // 3. 把 fragment 添加到 Activity 的某个容器中
                .add(R.id.frg_container_view, it)
                // 4. 提交事务
                .commit()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so injected members are ready before the base
        // class and any restored fragments run.
        DependencyInjector.inject(this)
        super.onCreate(savedInstanceState)
        // getScreenEnabled returns false, so the window is marked secure here, before any content
        // is shown.
        if(!getScreenEnabled()){
            //mark video page as secure window to prevent screenshots
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // The layout must be set before the swipe-back wrapper, the insets listener and the
        // transition view, since each of them looks up views from it.
        setContentView(R.layout.activity_aliplayer_multi)
        addSwipeBackLayout()
        val decoView = findViewById<View>(R.id.deco_view)
        val window = window
        // Content is drawn behind the bars, so this listener applies the inset padding to the
        // inner container.
        ViewCompat.setOnApplyWindowInsetsListener(decoView, ViewInsetsListener())
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        //Support only color
        window.setNavigationBarColor(Color.TRANSPARENT)
        window.setStatusBarColor(Color.TRANSPARENT)

        // Lay out content behind the status and navigation bars
        val decorView = window.decorView
        // These flags stretch the layout under the status and navigation bars while keeping both
        // bars visible.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // Make window background transparent
        window.setFormat(PixelFormat.TRANSLUCENT)
        setTransitionView()
        if (savedInstanceState == null) {
            mShortVideoListFragment = AUIShortVideoListFragment().apply {
                arguments = intent.extras
            }
            addFragmentView()
        } else {
            // After recreation the FragmentManager has already put the fragment back in the
            // container; the safe cast gives null if the container holds some other fragment.
            mShortVideoListFragment = supportFragmentManager.findFragmentById(R.id.frg_container_view) as? AUIShortVideoListFragment
        }
        initPip()
        TimeTracker.addStep(
            "video-data-flow",
            "Activity onCreate end",
            null
        )

        // A missing extra is stored as the literal text "null" so that analytics fields are never
        // empty.
        val dramaId = intent.getStringExtra("drama_id")?:"null"
        PlayerAnalytics.currentSeriesId = dramaId
        val moduleName = intent.getStringExtra("module_name")?:"null"
        val rank = intent.getStringExtra("rank")
        val moduleRank  = intent.getStringExtra("module_rank")
        // putValue takes the value first and the key second, as the
        // getRawValue("enter_player_module") read two lines below shows.
        PlayerAnalytics.putValue(moduleName, "enter_player_module")
        rank?.let {PlayerAnalytics.putValue(it, "enter_player_module_rank") }
        moduleRank?.let {PlayerAnalytics.putValue(it,"module_rank") }

        //进入播放器类型，页面类型还是列表
        PlayerAnalytics.putValue(PlayerAnalytics.getRawValue("enter_player_module")?: "null", "player_enter_type")

        PlayerAnalytics.putValue("first_video", "player_play_type")

        // These baselines feed handleExitOnce (stay time, traffic) and reportUiFpsMetrics (session
        // duration).
        startTime = SystemClock.elapsedRealtime()
        sessionStartRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
        registerFrameMetricsListener()

        //开启红点
        val notificationService = ServiceLocator.get<NotificationService>()
        notificationService?.setEnabled(true)
        // Listeners are disabled first and then each one is told the player opened;
        // playerStateListener is already in the list if initPip registered it.
        PlayerListeners.enabled = false
        val myListeners = PlayerListeners.listeners
        myListeners.forEach {
            it.onEnterPlayer()
        }
    }

    /**
     * The "transitionName" extra is used both as the shared-element name and as the image source
     * passed to load; without it only the listener below is set.
     */
    private fun setTransitionView() {
        // Name the shared element and load its image
        intent.getStringExtra("transitionName")?.apply {
            ViewCompat.setTransitionName(imgTransition, this)
            imgTransition.load(this)
            imgTransition.setCornerRadius(DensityUtil.dpToPx(10).toFloat())
        }
        val transition = window.enterTransition
        // The placeholder is visible only while the enter transition runs and is hidden when it
        // ends; a cancel leaves its visibility as it was.
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {
                imgTransition.visibility = View.VISIBLE
            }

            override fun onTransitionEnd(transition: Transition) {
                imgTransition.visibility = View.GONE
            }

            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })
    }


    /**
     * Returns null when there is no fragment.
     */
    fun getCurrentDramaInfo() = mShortVideoListFragment?.getCurrentDramaInfo()

    /**
     * Registers this layout as the active one in SwipeBackHelper; onDestroy clears that
     * registration only if it still points at this layout.
     */
    private fun addSwipeBackLayout() {
        val swipeBackLayout = SwipeBackLayout(this).apply {
            setDirectionMode(1)
            setMaskAlpha(0)
            attachToActivity(this@AUIShortVideoListActivity)
        }
        this.swipeBackLayout = swipeBackLayout
        SwipeBackHelper.setActiveSwipeBackLayout(swipeBackLayout)
        swipeBackLayout.setSwipeBackListener(object : SwipeBackLayout.SwipeBackListener {
            override fun onViewPositionChanged(
                view: View,
                swipeBackFraction: Float,
                swipeBackFactor: Float
            ) {
                Logger3.i(TAG, "tester---onViewPositionChanged---swipeBackFraction: $swipeBackFraction---swipeBackFactor: $swipeBackFactor")
            }

            override fun onViewSwipeFinished(view: View?, isEnd: Boolean) {
                Logger3.i(TAG, "tester---onViewSwipeFinished--isEnd: $isEnd")
                // Only a completed swipe finishes the activity; a swipe that is released early
                // leaves it open.
                if (isEnd) {
                    finishAfterTransition()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        isStoped = false
        val window = window
        // Keeps the screen awake while the player is in front; onPause clears this flag again
        // unless the activity is in PIP.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        TimeTracker.addStep(
            "video-data-flow",
            "Activity onResume end",
            null
        )
        ServiceLocator.get<VideoPlayerLifecycle>()?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        // In PIP the flag stays, so the small window still keeps the screen awake.
        if (!isInPictureInPictureMode) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // When finishing, exit metrics are reported here rather than waiting for onDestroy, which
        // can come much later.
        if (isFinishing) {
            handleExitOnce()
        }
    }

    override fun onDestroy() {
        // These steps run before the try block, so PIP state and receivers are released even if
        // later cleanup throws.
        PipActivityHolder.clearPipActivity(this)
        pipHelper?.unregister()
        pipHelper?.unregisterScreenReceiver()
        PlayerListeners.listeners.remove(playerStateListener)
        try {
            // Covers finish paths that skipped the onPause report; if the report was already sent,
            // the guard makes this call a no-op.
            if (isFinishing) {
                handleExitOnce()
            }
            mShortVideoListFragment = null

            frameMetricsListener?.let {
                window.removeOnFrameMetricsAvailableListener(it)
            }
            frameMetricsListener = null
            // The global layout is cleared only when it is still this instance, so a newer
            // player's registration is left alone.
            swipeBackLayout?.let { swipeBackLayout ->
                try {
                    val current = SwipeBackHelper.getActiveSwipeBackLayout()
                    if (current === swipeBackLayout) {
                        SwipeBackHelper.clearActiveSwipeBackLayout()
                    }
                } catch (e: Exception) {
                    Logger3.e(TAG, "unbind SwipeBackLayout error: ${e.message}", e)
                }
            }
            swipeBackLayout = null
            // Wrapped in its own try so a failure here does not skip the listener, pendant and
            // login cleanup that follows.
            try {
                ServiceLocator.get<VideoPlayerLifecycle>()?.onActivityDestroy()
            } catch (e: Exception) {
                Logger3.e(TAG, "onVideoPlayerActivityDestroy error: ${e.message}", e)
            }
            TimeTracker.endFlow(null)
            val myListeners = PlayerListeners.listeners
            myListeners.forEach {
                it.onExitPlayer()
            }
            val pendantService = ServiceLocator.get<FirstRechargePendantService>()
            pendantService?.removePendant(this, FirstRechargePendantService.Scene.Player)

            ServiceLocator.get<LoginService>()?.release()
        } catch (e: Exception) {
            Logger3.e(TAG, "onDestroy error: ${e.message}", e)
        } finally {
            // The finally block ensures the lifecycle callbacks are unregistered and
            // super.onDestroy runs even if cleanup threw.
            application.unregisterActivityLifecycleCallbacks(backOrFontListener)
            super.onDestroy()
        }
    }

    override fun onStop() {
        super.onStop()
        isStoped = true
    }


    /**
     * Fires when the user leaves through Home or a similar action; a forced entry happens only if
     * the video is playing and not locked.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val canEnterPip = PipHelper.backgroundPipEnable()
        if (canEnterPip) {
            enterPipMode(true)
        }
    }
    /**
     * Only one PIP player may exist at a time: an activity already held in PIP is logged as closed
     * with type "other" and finished before this helper is created.
     */
    private fun initPip() {
        if (!PipHelper.isPipSupported()) return

        val existingPip = PipActivityHolder.pipActivity?.get()
        if (existingPip != null) {
            PlayerAnalytics.trackEvent(
                "pip_close",
                videoId = null,
                params = mapOf(
                    "close_type" to "other",
                    "pip_mode" to "background"
                )
            )
        }
        PipActivityHolder.finishPipIfExists()

        pipHelper = PipHelper(this, object : PipHelper.Callback {
            // The toggle runs first, then the PIP controls are refreshed from the play state read
            // afterwards; when the video is locked the controls are not updated.
            override fun onPipTogglePlayPause() {
                val frg = mShortVideoListFragment ?: return
                frg.onPipTogglePlayPause()
                if (!frg.isCurrentVideoLocked()) {
                    val isPlaying = frg.isPlaying()
                    pipHelper?.updatePlaybackState(!isPlaying, !isPlaying)
                }
            }
            override fun onFastSeek(deltaMs: Int) {
                val frg = mShortVideoListFragment ?: return
                // Seeking from the PIP controls is ignored while the current video is locked.
                if (frg.isCurrentVideoLocked()) return
                frg.fastSeek(deltaMs)
            }
            override fun onScreenOff() {
                PipActivityHolder.onScreenOff()
                if (isInPictureInPictureMode) {
                    val frg = mShortVideoListFragment ?: return
                    wasPlayingBeforeScreenOff = frg.isPlaying()
                    // Pauses only when playback was running, and records this in the flag that
                    // onScreenOn checks.
                    if (wasPlayingBeforeScreenOff) {
                        frg.pause()
                    }
                }
            }

            override fun onScreenOn() {
                PipActivityHolder.onScreenOn()
                // Resumes only if the screen-off handler did the pausing, then resets the flag so
                // a later screen-on does not resume playback again.
                if (isInPictureInPictureMode && wasPlayingBeforeScreenOff) {
                    val frg = mShortVideoListFragment ?: return
                    frg.start()
                    wasPlayingBeforeScreenOff = false
                }
            }
        })
        val myListeners = PlayerListeners.listeners
        // The contains check stops a duplicate registration if initPip runs more than once in the
        // process.
        if (!myListeners.contains(playerStateListener)) {
            myListeners.add(playerStateListener)
        }
        // Reached only when PIP is supported, because of the early return above; onDestroy
        // unregisters it in its finally block.
        application.registerActivityLifecycleCallbacks(backOrFontListener)
    }
    fun enterPipMode(force: Boolean) {
        // No-op when PIP is unsupported, switched off, or already active. With force=false it
        // enters whatever the play state; with force=true a paused or locked video blocks it, for
        // example force=true while paused does nothing.
        if (!PipHelper.isPipSupported() || PipHelper.pipEnabled.value == false || isInPictureInPictureMode) return
        pipHelper?.let { helper ->
            val isPlaying = mShortVideoListFragment?.isPlaying() == true
            val isLocked = mShortVideoListFragment?.isCurrentVideoLocked() == true
            if (!force || (isPlaying && !isLocked)) {
                helper.enterPip(isPlaying, force)
            }
        }
    }

    /**
     * Auto-enter is allowed only while a vertical video plays: a horizontal start or any pause
     * turns it off.
     */
    private val playerStateListener = object : PlayerEventListener {
        override fun onEnterPlayer() {

        }

        override fun onExitPlayer() {

        }

        override fun onFirstChapterStart() {
        }

        override fun onPlayStart(isHorScreen: Boolean) {
            pipHelper?.setAutoEnterEnabled(!isHorScreen)
        }

        override fun onPlayPause() {
            pipHelper?.setAutoEnterEnabled(false)
        }
    }

    /**
     * Returns false in every case, so onCreate marks the window secure.
     */
    private fun getScreenEnabled(): Boolean{
        ServiceLocator.get(AppServices::class.java)
        return false
    }

    fun setAutoPipEnabled(enabled: Boolean) {
        pipHelper?.setAutoEnterEnabled(enabled)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        // The drama's PIP flag is updated before super runs, so it is already current when super
        // handles the change.
        getCurrentDramaInfo()?.inPipMode = isInPictureInPictureMode

        super.onPictureInPictureModeChanged(
            isInPictureInPictureMode, newConfig
        )

        // Entering PIP registers the control and screen receivers, records this activity and drama
        // in the holder, and removes overlays and the loading view that would otherwise clutter
        // the small window.
        if (isInPictureInPictureMode) {
            pipHelper?.register()
            pipHelper?.registerScreenReceiver()

            PipActivityHolder.setPipActivity(this, getCurrentDramaInfo()?.dramaId)

            removeOverlayFromActivity()
            hideLoadingInActivity()
        } else if (isStoped) {
            pipHelper?.unregisterScreenReceiver()
            getCurrentDramaInfo()?.let { it.inPipMode = true}
            val app = AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            PlayerAnalytics.trackEvent(
                "pip_close",
                videoId = null,
                params = mapOf(
                    "close_type" to "manual",
                    "pip_mode" to if (app.isInBackground) "background" else "app_in"
                )
            )
            finishAfterTransition()
        } else {
            pipHelper?.unregisterScreenReceiver()
            PipActivityHolder.clearPipActivity(this)
        }
    }

    /**
     * Registered in initPip and unregistered in onDestroy.
     */
    private val backOrFontListener = BackOrFontListener()

    /**
     * Example: a baseline of 5,000,000 and a current value of 7,097,152 give 2,097,152 bytes, that
     * is 2048 KB and 2.0 MB; with 4 videos this is 524,288 bytes per video, and 20,000 ms of play
     * gives 104,857.6 bytes per second.
     */
    private fun handleExitOnce() {
        if (hasHandledExit) {
            return
        }
        hasHandledExit = true
        val myListeners = PlayerListeners.listeners
        myListeners.remove(playerStateListener)

        val currentRxBytes = TrafficStats.getUidRxBytes(Process.myUid())
        // Traffic is null when either reading is negative (TrafficStats returns -1 when
        // unsupported) or the counter went down, for example after a reset.
        val trafficBytes = if (sessionStartRxBytes >= 0 && currentRxBytes >= 0 && currentRxBytes >= sessionStartRxBytes) {
            currentRxBytes - sessionStartRxBytes
        } else {
            null
        }

        val totalPlayDurationMs = mShortVideoListFragment?.getTotalPlayMs() ?: 0L
        // For the exit event the current drama is set to this screen's drama; the previous one is
        // restored afterwards, but only if it was not null.
        val preDramaInfo = PlayerAnalytics.currentDrama
        PlayerAnalytics.currentDrama = getCurrentDramaInfo()

        val stayMs = SystemClock.elapsedRealtime() - startTime

        // Counts the chapters shown this session; the set is cleared once the exit event has been
        // sent.
        val videoNum = PlayerAnalytics.getShowedChapterIds()?.size ?: 0
        val exitParams = mutableMapOf<String, Any>(
            "stay_time" to stayMs,
            "video_num" to videoNum,
        )
        if (trafficBytes != null && trafficBytes >= 0) {
            exitParams["traffic_bytes"] = trafficBytes
            exitParams["traffic_kb"] = trafficBytes / 1024
            exitParams["traffic_mb"] = trafficBytes / 1024.0 / 1024.0
            if (videoNum > 0) {
                exitParams["traffic_bytes_per_video"] = trafficBytes / videoNum
            }
            if (totalPlayDurationMs > 0) {
                val durationSeconds = totalPlayDurationMs / 1000.0
                exitParams["traffic_bytes_per_second"] = trafficBytes / durationSeconds
            }
        }

        val currentChapterId = PlayerAnalytics.getRawValue("player_current_chapter_id")?: "null"
        PlayerAnalytics.trackEvent(eventName = "exit_player", params = exitParams, videoId = currentChapterId as? String ?: "null")
        // Sent before the shown-chapter set is cleared; it does nothing if no frames were
        // recorded.
        reportUiFpsMetrics()
        PlayerAnalytics.getShowedChapterIds()?.clear()
        preDramaInfo?.let { PlayerAnalytics.currentDrama = it }

        // Starts loading a rewarded ad for the unlock placement, ready for the next screen.
        ServiceLocator.get<RewardedAdLoader2>()?.preload("unlock_video")
    }

    private fun registerFrameMetricsListener() {
        // Frame durations arrive in nanoseconds and are converted to milliseconds. A 40 ms frame
        // increases the total, janky and severe counts, while a 20 ms frame increases only the
        // total and janky counts.
        val listener = Window.OnFrameMetricsAvailableListener { _, metrics, _ ->
            val totalDurationMs = metrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1_000_000.0
            uiTotalFrameCount += 1
            if (totalDurationMs > 16.0) {
                uiJankyFrameCount += 1
            }
            if (totalDurationMs > 32.0) {
                uiSevereJankyCount += 1
            }
        }
        frameMetricsListener = listener
        // Callbacks are delivered on the main looper, so the counters are only changed on the main
        // thread.
        window.addOnFrameMetricsAvailableListener(
            listener,
            Handler(Looper.getMainLooper())
        )
    }

    /**
     * Rates are percentages of all frames: 1000 frames with 50 janky and 10 severe give 5.0 and
     * 1.0. The event goes through trackSampledEvent.
     */
    private fun reportUiFpsMetrics() {
        if (uiTotalFrameCount <= 0) return
        val jankRate = uiJankyFrameCount * 100.0 / uiTotalFrameCount
        val severeJankRate = uiSevereJankyCount * 100.0 / uiTotalFrameCount
        val durationMs = SystemClock.elapsedRealtime() - startTime
        val params = mapOf(
            "total_frame_count" to uiTotalFrameCount,
            "janky_frame_count" to uiJankyFrameCount,
            "severe_janky_count" to uiSevereJankyCount,
            "jank_rate" to jankRate,
            "severe_jank_rate" to severeJankRate,
            "session_duration_ms" to durationMs
        )
        PlayerAnalytics.trackSampledEvent(
            eventName = "video_quality_ui_fps",
            videoId = null,
            params = params
        )
    }

    override fun fetchExitRecommendList() {
        viewModel.fetchExitDramaInfo()
    }

    override fun observerExitRecommend(list: RecommendFeedCallback) {
        // A cached non-empty list is delivered at once and no observers are attached.
        viewModel.exitRecommendDramaInfoList.value?.takeIf { it.isNotEmpty() }?.let { result ->
            list.onResult(result)
            return
        }

        // Any earlier observers are removed, so only the latest callback can receive a result.
        clearExitRecommendObservers()

        // Empty lists are skipped. The first non-empty list or the first error, whichever comes
        // first, removes both observers, so the callback fires once.
        exitRecommendObserver = Observer { result ->
            if (result.isEmpty()) return@Observer
            clearExitRecommendObservers()
            list.onResult(result)
        }

        exitRecommendErrorObserver = Observer {
            clearExitRecommendObservers()
            list.onError()
        }

        val lifecycleOwner = this

        // Observing with this activity as owner means LiveData stops delivering once the activity
        // is destroyed.
        viewModel.exitRecommendDramaInfoList.observe(lifecycleOwner, exitRecommendObserver!!)
        exitRecommendErrorObserver?.let {
            viewModel.exitDramaInfoError.observe(lifecycleOwner, it)
        }
    }

    /**
     * Removes both observers and sets both fields to null, so repeated calls are harmless.
     */
    private fun clearExitRecommendObservers() {
        exitRecommendObserver?.let {
            viewModel.exitRecommendDramaInfoList.removeObserver(it)
        }
        exitRecommendErrorObserver?.let {
            viewModel.exitDramaInfoError.removeObserver(it)
        }
        exitRecommendObserver = null
        exitRecommendErrorObserver = null
    }
    override fun fetchNextDramaInfo() {
        viewModel.fetchNextDramaInfo()
    }

    /**
     * Null until the view model has loaded the main drama.
     */
    override fun getMainDramaInfo() = viewModel.mMainDramaInfoLiveData.value

    /**
     * Gives an empty list instead of null before the list has loaded.
     */
    override fun getEndRecommendDramaInfoList() = viewModel.endRecommendDramaInfoList.value ?: listOf()
    override fun setScreenCleanState(state: Boolean?)  {
        viewModel.setScreenCleanState(state)
    }

    override fun getScreenCleanState() = viewModel.screenCleanState.value

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After super handles it, every result is also forwarded to LoginService, if one is
        // registered.
        ServiceLocator.get<LoginService>()?.onActivityResult(requestCode, resultCode, data)
    }
}
