/*
 * A vertical, page-at-a-time short-video list built on a RecyclerView. It keeps the chapter list
 * in mDataList, sends copies of it to the adapter, and plays the chapter on whichever page is
 * selected. The layout manager and the adapter call back into it for page select, peek and
 * release, clicks and player events. Each selection updates videoPosition, informs the controller,
 * saves watch history, shows the first-recharge pendant and can fetch more dramas. Progress ticks
 * feed play-time counters that are posted to the backend and that also serve as the duration for
 * the FPS, audio-video sync and stall metrics sent on page release and on detach.
 */
package com.alivc.player.playerkits.shortvideolist

import ad.rewarded.RewardedAdLoader2
import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alivc.player.playerkits.shortvideolist.controller.AUIShortVideoListController
import com.alivc.player.playerkits.shortvideolist.controller.player.AliVideoView
import com.alivc.player.playerkits.shortvideolist.data.PlayerEvent
import com.alivc.player.playerkits.shortvideolist.listener.IVideoListViewCallback
import com.alivc.player.playerkits.shortvideolist.listener.OnPlayerEventListener
import com.alivc.player.playerkits.shortvideolist.listener.OnViewHolderItemClickListener
import com.alivc.player.playerkits.shortvideolist.listener.OnViewPagerListener
import com.alivc.player.playerkits.shortvideolist.pip.PipHelper
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListAdapter
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIVideoListDiffCallback
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIVideoListLayoutManager
import com.alivc.player.playerkits.shortvideolist.utils.HistoryConvertUtils
import com.alivc.player.playerkits.shortvideolist.utils.SLog
import com.alivc.player.playerkits.shortvideolist.utils.fetchNextDramaInfo
import com.alivc.player.playerkits.shortvideolist.utils.findDramaInfoStore
import com.alivc.player.playerkits.shortvideolist.utils.findPlayerActivity
import com.alivc.player.playerkits.shortvideolist.utils.getCurrentDramaInfo
import com.alivc.player.playerkits.shortvideolist.utils.getMainDramaBasicInfo
import com.alivc.player.playerkits.shortvideolist.widget.AUIShortVideoRecyclerView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.white.light.valvora.abtest.AbTestManager as AbTestConfig
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.RecordPlayTimeRequest
import app.log.Logger3
import app.log.TimeTracker
import app.player.analytics.PlayerAnalytics
import app.player.analytics.SwipeBackHelper as SwipeBackState
import player.video.AppVideoRepository
import player.video.IgnoreErrorAction
import com.white.light.valvora.R
import repository.RecordPlayTimeSuccessAction
import security.ApiUrlSigner
import services.FirstRechargePendantService
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import app.service.HistoryManager
import locator.ServiceLocator
import app.launch.AdSdkGate
import app.launch.AppStartTimer as AttributionTimer
import toast.ToastUtil as ToastHelper

/**
 * Implements five callback interfaces so that the adapter and the layout manager can send clicks,
 * player events, page changes, PiP and back actions to this one view.
 */
class AUIShortVideoListView : FrameLayout, OnViewHolderItemClickListener, OnPlayerEventListener,
    OnViewPagerListener, IVideoListViewCallback {

    /**
     * Frame stats taken from a page's view holder, reported by reportFpsMetrics.
     */
    private var pendingFrameStats: AliVideoView.FrameStats? = null
    /**
     * Lead time before the end of a drama's last episode at which the next-drama toast fires. It
     * is compared with both the seek bar max and the progress value, so all three must be in the
     * same unit.
     */
    private val TIME_BEFOR_END_TO_SHOW_TOAST = 5000

    /**
     * 当前播放的内部 position ，需要用这个进行播放
     */
    private var videoPosition = -1

    /**
     * Created in init, can be replaced through setMController, and destroyed in
     * onDetachedFromWindow.
     */
    private var mController: AUIShortVideoListController? = null
    /**
     * Set when the end toast fires and cleared in dealEndRecommend when a drama's last episode is
     * selected, so the toast shows at most once per selection of that episode.
     */
    private var dramaNextToastShowed = false
    private var globalScreenCleanState = false
    private lateinit var mAUIVideoListLayoutManager: AUIVideoListLayoutManager
    private lateinit var mRecyclerView: AUIShortVideoRecyclerView
    private lateinit var mAUIVideoListAdapter: AUIShortVideoListAdapter
    /**
     * Source of truth for the chapter order. The adapter only ever gets toList copies through
     * submitList, so adapter.currentList can lag behind this list until a diff is committed.
     */
    private val mDataList = mutableListOf<ChapterBasicInfo>()
    /**
     * Resolved lazily from the service locator and may be null, which is why every use goes
     * through a safe call.
     */
    private val firstRechargePendantService by lazy {
        ServiceLocator.get(FirstRechargePendantService::class.java)
    }

    /**
     * These fields are process-wide and shared by every instance of the view; onDetachedFromWindow
     * resets only the play speed and the long-press flag.
     */
    companion object {
        var showedLagSwitchGuide = false
        const val DEFAULT_VIDEO_QUALITY = "720P"
        /**
         * Read in onDispatchUpOrCancel to decide whether releasing a long press should be tracked
         * as resuming from pause.
         */
        var globalIsPauseLongChangeSpeed = false
        var globalLongPressSpeedActive = false

        private const val DEFAULT_PLAY_SPEED = 1f

        var globalPlaySpeed = DEFAULT_PLAY_SPEED

        const val TAG_VIDEO_DATA_FLOW = "video-data-flow"

        var isPlayerFirstOpen = true
    }

    private var isFirstAutoPay: Boolean = true

    /**
     * Once the unsent play time in playTimeRecordMs reaches this value, recordPlayTime posts it
     * through reportPlayTime.
     */
    private val REPORT_PROGRESS_INTERVAL_MS = 10_000L

    /**
     * 记录当前集播放时间。
     */
    private var dramaPlayLastTime: Long = 0L
    /**
     * Play time summed across all pages in this view and never reset in this file. It is compared
     * with SHOW_RECOMMEND_DIALOG_TIME by recordDramaPlayTime and showRecommendDialog.
     */
    private var dramaPlayTimeMs = 0L
    /**
     * Largest gap between two progress ticks that still counts as playback. A longer gap, such as
     * after a pause, adds nothing to either play-time counter.
     */
    private val DEFAULT_PLAY_TIME_WARNING_TIME = 3_000L
    /**
     * Wall-clock time of the last counted tick. A value of 0 means the next tick only starts the
     * clock; reportRemainPlayTimeAndReset puts it back to 0.
     */
    private var lastReportPlayMs: Long = 0L
    private val SHOW_RECOMMEND_DIALOG_TIME = 30_000L
    /**
     * Play time not yet posted to the backend. reportPlayTime moves it into totalReportedPlayMs
     * and clears it.
     */
    private var playTimeRecordMs = 0L

    /** Play time already reported in this session; together with playTimeRecordMs it is
     *  the duration the quality metrics are measured against. */
    private var totalReportedPlayMs = 0L

    // --- Network stall tracking ---
    private var networkStallCount = 0

    // --- Audio-video sync tracking ---
    private var avSyncCount = 0
    /**
     * A value of 0 means no out-of-sync interval is open. It is set by av_sync_start and closed by
     * av_sync_end or by reportAvSyncMetrics.
     */
    private var avSyncStartMs = 0L
    private var avSyncTotalMs = 0L

    /**
     * 初始化view
     */
    constructor(context: Context) : super(context) {
        // All three constructors lead into init, so the layout, the controller and the adapter
        // exist whichever constructor the inflater calls.
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * When the recharge service delivers its result, the pendant check runs again for the chapter
     * currently playing. It passes the chapter's own dramaId, whereas showFirstRechargePendant
     * first looks up the drama info.
     */
    private val onFirstRechargeReadyListener = object : FirstRechargePendantService.Listener { override fun onResult(activityOffer: PaywallProductInfo.ActivityOffersCoin?) {
        (context as? FragmentActivity)?.let { activity ->
            val currentChapter = getCurrentListItemSafely(videoPosition)
            showFirstRechargePendantIfNeed(activity, currentChapter?.dramaId)
        }
    } }

    /**
     * Called on every playing progress tick. It fires only on the last chapter of the current
     * drama, when the clip is longer than 5000 and the remaining time is at most 5000. For
     * example, with max 60000 and position 55500, the remaining 4500 qualifies. The flag is set
     * even when no next page exists, so the check is not repeated for that selection.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showEndRecommendToast(position: Int, viewHolder: AUIShortVideoListViewHolder, currentTimeWithLong: Long) {
        val chapterBasicInfo = getCurrentListItemSafely(position)
        // The A/B switch is read on each tick, and it defaults to enabled when the key is absent.
        if (!AbTestConfig.getBoolean("enable_end_recommendations", true)) return
        if (!dramaNextToastShowed && chapterBasicInfo != null) {
            val currentDramaInfo = getCurrentDramaInfo(chapterBasicInfo)
            val lastEp = currentDramaInfo?.chapters?.lastOrNull()
            // Uses ChapterBasicInfo's equals to compare this chapter with the drama's last
            // chapter.
            if (chapterBasicInfo == lastEp) {
                if (viewHolder.getMSeekBar().max > TIME_BEFOR_END_TO_SHOW_TOAST &&
                        (viewHolder.getMSeekBar().max - currentTimeWithLong) <= TIME_BEFOR_END_TO_SHOW_TOAST){
                    dramaNextToastShowed = true

                    // The toast appears, and looping is turned off, only when a page follows this
                    // one in the list the adapter is showing.
                    if (mAUIVideoListAdapter.currentList.size > position + 1){
                        ToastHelper.show(context, "The next drama will begin in 5 second")
                        viewHolder.setLoop(false)
                    }
                }
            }
        }
    }

    /**
     * Runs on each selection. For a list of 10 pages, selecting position 7, 8 or 9 triggers
     * fetchNextDramaInfo, and it does so again on every such selection.
     */
    private fun dealEndRecommend(position: Int, chapterBasicInfo: ChapterBasicInfo?, currentDramaInfo: DramaBasicInfo?) {
        if (position >= mAUIVideoListAdapter.currentList.size - 3) {
            // position 是 adapter index，直接与 list.size 比较
            Logger3.d(TAG_VIDEO_DATA_FLOW, 12, "fetch next chapter position: $position list size:${mAUIVideoListAdapter.currentList.size}", false)
            fetchNextDramaInfo()
        }
        val lastIndexDrama = currentDramaInfo?.chapters?.lastOrNull()
        // Selecting the last episode re-arms the end toast so that showEndRecommendToast can fire
        // for it.
        if (chapterBasicInfo == lastIndexDrama) {
            dramaNextToastShowed = false
        }
    }

    private fun findRecyclerViewLastVisibleHolder(): AUIShortVideoListViewHolder? {
        val lastVisiblePosition = mAUIVideoListLayoutManager.findLastVisibleItemPosition()
        // findLastVisibleItemPosition returns -1 when nothing is laid out; no holder exists at
        // that position, so the nullable cast yields null.
        return mRecyclerView.findViewHolderForAdapterPosition(lastVisiblePosition) as AUIShortVideoListViewHolder?
    }

    private fun getCurrentListItemSafely(chapterIndex: Int): ChapterBasicInfo? {
        // getOrNull returns null for -1, which is videoPosition before the first selection, and
        // for indices beyond the adapter's current list.
        return mAUIVideoListAdapter.currentList.getOrNull(chapterIndex)
    }

    /**
     * The layout must be inflated before the RecyclerView can be looked up. The recharge listener
     * registered here is removed in onDetachedFromWindow.
     */
    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.short_video_list_view, this, true)
        mController = AUIShortVideoListController(context)
        mRecyclerView = view.findViewById(R.id.rv_recycler_view)
        initRecyclerView()
        firstRechargePendantService?.addListener(onFirstRechargeReadyListener)
    }

    private fun initAUIVideoListAdapter(): AUIShortVideoListAdapter {
        // The diff callback lets submitList dispatch only the changed items between successive
        // list copies.
        mAUIVideoListAdapter = AUIShortVideoListAdapter(AUIVideoListDiffCallback())
        return mAUIVideoListAdapter
    }

    private fun initLayoutManager(): AUIVideoListLayoutManager {
        return AUIVideoListLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun initRecyclerView() {
        // Item animations are disabled so that list swaps and payload updates do not animate the
        // pages.
        mRecyclerView.setHasFixedSize(true) // 提升更新效率
        mRecyclerView.setItemAnimator(null)
        mRecyclerView.setDrawingCacheEnabled(true)
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        mAUIVideoListAdapter = initAUIVideoListAdapter()
        // The layout manager calls back into this view with page selected, peek and release
        // events.
        mAUIVideoListLayoutManager = initLayoutManager().apply {
            this.setOnViewPagerListener(this@AUIShortVideoListView)
        }
        mRecyclerView.setLayoutManager(mAUIVideoListLayoutManager)
        // The adapter reports page changes, item clicks, player events and view callbacks to this
        // same view.
        mAUIVideoListAdapter.setOnViewPagerListener(this)
        mAUIVideoListAdapter.setOnItemClickListener(this)
        mAUIVideoListAdapter.setOnPlayerListener(this)
        mAUIVideoListAdapter.videoListViewCallback = this
        mRecyclerView.setAdapter(mAUIVideoListAdapter)
        // Runs when the finger lifts or the gesture is cancelled. It undoes onItemLongClick only
        // if a long-press speed-up is active.
        mRecyclerView.onDispatchUpOrCancel = {

            if (globalLongPressSpeedActive) {
                //check is paused
                if (globalIsPauseLongChangeSpeed) {
                    // If playback was paused during the long press, lifting the finger is tracked
                    // as a video_play event of the pause_play type.
                    PlayerAnalytics.putValue("pause_play", "player_play_type")
                   val currentChapter = getCurrentListItemSafely(videoPosition)
                    PlayerAnalytics.trackEvent(
                        "video_play",
                        currentChapter?.chapterId,
                        mapOf(
                            "resolution_value" to mAUIVideoListAdapter.playerVideoQuality,
                        ),
                    )
                }
                // Scrolling was locked in onItemLongClick; it is unlocked here before the speed-up
                // is switched off on the current holder.
                mRecyclerView.userScrollEnabled = true
                val curViewHolder = getCurrentPlayViewHolder()
                curViewHolder?.setLongPressPlaySpeed(false)
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * The frame stats must be taken while the adapter is still set, because setAdapter(null) below
     * removes the holders. reportStallMetrics runs last because it zeroes totalReportedPlayMs,
     * which the other two reports still read.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reportRemainPlayTime()
        pendingFrameStats = getViewHolderByPosition(videoPosition)?.consumeFrameStats()
        reportAvSyncMetrics()
        reportFpsMetrics()
        reportStallMetrics()
        mRecyclerView.userScrollEnabled = true
        // Detaching the adapter lets the RecyclerView drop its pages; the controller is destroyed
        // next.
        mRecyclerView.setAdapter(null)
        mController?.destroy()
        globalScreenCleanState = false
        // Resets the shared companion state so that the next instance starts at normal speed with
        // no long press active.
        globalPlaySpeed = DEFAULT_PLAY_SPEED
        globalLongPressSpeedActive = false
        firstRechargePendantService?.removeListener(onFirstRechargeReadyListener)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
    }

    private fun isCurrentPaywallShowing(): Boolean {
        // False when no holder is laid out at videoPosition.
        return getCurrentPlayViewHolder()?.isPaywallShowing() == true
    }

    /**
     * Either merges a batch into the leading main-drama chapters or appends it and then starts
     * playback. For an appended batch, the chapter played is the forced chapterId if one is given,
     * otherwise the history chapter, otherwise the main drama's first chapter.
     */
    fun addSources(videoBeanList: MutableList<ChapterBasicInfo>, chapterId: String?) {
        if (videoBeanList.isEmpty()) return
        val simChapterId = videoBeanList.first().dramaId
        val mainDrama = getMainDramaBasicInfo()
        val mainDramaId = mainDrama?.dramaId
        // The merge path is taken only when the list already begins with this drama and that drama
        // is the main drama. A later page of the main drama therefore replaces the prefix instead
        // of being appended again.
        if (mDataList.isNotEmpty() &&
            mDataList.firstOrNull()?.dramaId == simChapterId &&
            mainDramaId != null &&
            simChapterId == mainDramaId
        ) {
            replaceMainDramaChapterSources(videoBeanList)
            return
        }

        // The controller receives the same batch before it is appended to mDataList, keeping the
        // two lists in the same order.
        mController?.addSource(videoBeanList)
        // 添加分页的数据
        mDataList.addAll(mDataList.size, videoBeanList)

        if (!chapterId.isNullOrBlank()) {
            // 指定了章节, 强制播放该集
            val matchedEp = getMainDramaBasicInfo()?.chapters?.find { it.chapterId == chapterId }
            val id = matchedEp?.chapterId
            val mainDramaDefaultId = getMainDramaBasicInfo()?.historyChapter?.chapterId
            // When the forced chapter is the history chapter, its URL and resolutions are copied
            // from the history entry. If both ids are null, the safe calls skip the copy.
            val dramaV1 = id == mainDramaDefaultId
            if (dramaV1) {
                matchedEp?.videoUrl = getMainDramaBasicInfo()?.historyChapter?.videoUrl
                matchedEp?.resolutionList = getMainDramaBasicInfo()?.historyChapter?.resolutionList
            }
            playTheChapter(matchedEp, "force play")
            return
        } else {
            // 如果有历史记录, 播放历史记录
            getMainDramaBasicInfo()?.historyChapter?.let { targetChapter ->
                val currentChapter = getMainDramaBasicInfo()?.chapters?.find { it.chapterId == targetChapter.chapterId }
                currentChapter?.videoUrl = targetChapter.videoUrl
                currentChapter?.resolutionList = targetChapter.resolutionList
                playTheChapter(currentChapter, "history")
                return
            }
        }
        // 如果无历史记录, 播放第一集
        playTheChapter(getMainDramaBasicInfo()?.chapters?.firstOrNull(), "no history")
    }


    /**
     * The target index is sortNo - 1, clamped to at least 0. Sort number 5 gives index 4, and a
     * null chapter gives 0. The index counts from the start of mDataList, so it points at the
     * chapter only while the main drama's chapters lead the list in sort order. historyTimeMs is
     * only logged here.
     */
    private fun playTheChapter(chapterId: ChapterBasicInfo?, from: String) {
        val historyTimeMs = ServiceLocator.get(HistoryManager::class.java)?.getPlayTime(chapterId?.chapterId ?: "")
        // A one-element array holds the index so that the submitList commit callback can overwrite
        // it.
        val videoPositionIn = intArrayOf(Math.max((chapterId?.sortNo?: 1) - 1, 0))
        TimeTracker.addStep(TAG_VIDEO_DATA_FLOW, "进入drama：${getMainDramaBasicInfo()?.dramaId} from: $from\n 进入第${videoPositionIn[0] + 1}集\n 拿到历史播放时间：time:${historyTimeMs}")
        // The target index is only checked after the diff has been applied, when itemCount
        // reflects mDataList. An index past the last shown page falls back to the first.
        mAUIVideoListAdapter.submitList(mDataList.toList()) {
            // For example, with 3 pages and sort number 5, index 4 is not below 3, so playback
            // starts at 0.
            if (videoPositionIn[0] >= mAUIVideoListAdapter.itemCount) {
                videoPositionIn[0] = 0
            }
            playToPosition(videoPositionIn[0])
        }
    }

    /**
     * Non-numeric or null ids are recorded as 0. The history entry is saved before the watch is
     * recorded.
     */
    private fun reportPlayHistory(chapterId: ChapterBasicInfo, currentDramaInfo: DramaBasicInfo?) {
        ServiceLocator.get(HistoryManager::class.java)?.let {
            it.saveHistory(HistoryConvertUtils.fromVideoInfo(chapterId, currentDramaInfo))
            val dramaId = chapterId.dramaId?.toLongOrNull() ?: 0L
            val episodeId = chapterId.chapterId?.toLongOrNull() ?: 0L
            it.recordWatch(dramaId, episodeId, System.currentTimeMillis(), chapterId.unlockedReason)
        }
    }

    /**
     * A drama is skipped when any chapter of the same dramaId is already listed. submitList runs
     * once per added drama, each time with a fresh copy, while the controller receives the full
     * input list.
     */
    fun appendMoreDrama(dramaInfos: MutableList<DramaBasicInfo>) {
        dramaInfos.forEach {
            if(!mDataList.containDrama(it)) {
                mDataList.addAll(it.chapters ?: mutableListOf())
                mAUIVideoListAdapter.submitList(mDataList.toList())
            }
        }

        mController?.appendMoreSource(dramaInfos)
    }

    /**
     * Merges the new main-drama chapters into the list. Each new chapter takes any missing URL,
     * first frame or resolution list from the old chapter with the same id. The leading run of
     * main-drama chapters is then replaced and the rest of the list kept. For example, [A1,A2,B1]
     * plus new [A0,A1,A2] becomes [A0,A1,A2,B1].
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun replaceMainDramaChapterSources(newMainSources: List<ChapterBasicInfo>) {
        val replaceDramaId = newMainSources.firstOrNull()?.dramaId ?: return
        // The playing chapter's id is read before the list changes, so it can be found again after
        // the merge.
        val currentVideoId = getCurrentListItemSafely(videoPosition)?.chapterId
        val mainPrefixLen = mainDramaChapterPrefixLen(replaceDramaId)
        // If chapterIds are duplicated, associateBy keeps the last occurrence.
        val oldById = mDataList.associateBy { it.chapterId }
        newMainSources.forEach { newItem ->
            val old = oldById[newItem.chapterId] ?: return@forEach
            if (newItem.videoUrl.isNullOrEmpty()) {
                newItem.videoUrl = old.videoUrl
            }
            if (newItem.firstFrame == null) {
                newItem.firstFrame = old.firstFrame
            }
            if (newItem.resolutionList == null) {
                newItem.resolutionList = old.resolutionList
            }
        }
        // The tail is copied with toList because subList is a view of mDataList and would not
        // survive the clear below.
        val rhs = if (mainPrefixLen < mDataList.size) {
            mDataList.subList(mainPrefixLen, mDataList.size).toList()
        } else {
            emptyList()
        }
        mDataList.clear()
        mDataList.addAll(newMainSources)
        mDataList.addAll(rhs)
        // The controller is reloaded with the whole merged list, not just the batch, so its order
        // matches the adapter's.
        mController?.loadSources(mDataList)
        Logger3.d(
            TAG_VIDEO_DATA_FLOW,
            12,
            "replaceMainDramaChapterSources: newMain=${newMainSources.size} suffix=${rhs.size} total=${mDataList.size}",
            false,
        )
        mAUIVideoListAdapter.submitList(mDataList.toList()) {
            if (mDataList.isNotEmpty()) {
                // 优先定位到替换前正在播放的那一集
                val targetPosition = currentVideoId
                    ?.let { id -> mDataList.indexOfFirst { it.chapterId == id }.takeIf { it >= 0 } }
                    ?: videoPosition.coerceIn(0, mDataList.lastIndex)
                // In the example above, B1 moves from 2 to 3, so playback moves to 3. If the index
                // is unchanged, there is no reselection and only the selection panel is synced.
                if (targetPosition != videoPosition) {
                    playToPosition(targetPosition)
                } else {
                    getCurrentPlayViewHolder()?.syncSelectionPanelToCurrentDramaFromStore()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun mainDramaChapterPrefixLen(dramaId: String): Int {
        var n = 0
        for (ep in mDataList) {
            if (ep.dramaId != dramaId) break
            n++
        }
        return n
    }



    /**
     * Reported plus pending play time. reportStallMetrics zeroes the reported part, so this covers
     * only the time since the last page release or detach.
     */
    fun getTotalPlayMs(): Long = totalReportedPlayMs + playTimeRecordMs

    @SuppressLint("NotifyDataSetChanged")
    override fun playToPosition(position: Int) {
        mRecyclerView.scrollToPosition(position)
        val viewHolder = getViewHolderByPosition(position)
        if (viewHolder != null) {
            onPageSelected(position, viewHolder)
        } else {
            // ViewHolder not yet created, wait via View attach listener
            val listener = object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {
                    val child = mRecyclerView.getChildViewHolder(view)
                    if (child is AUIShortVideoListViewHolder && child.getBindingAdapterPosition() == position) {
                        mRecyclerView.removeOnChildAttachStateChangeListener(this)
                        onPageSelected(position, child)
                    }
                }

                override fun onChildViewDetachedFromWindow(view: View) {}
            }
            mRecyclerView.addOnChildAttachStateChangeListener(listener)
        }
    }

    override fun onBackPress() {
        // Does nothing for contexts other than a FragmentActivity or for an activity that is
        // finishing. Registered back callbacks take precedence over finishAfterTransition.
        if (context is FragmentActivity) {
            val activity = context as FragmentActivity
            if (!activity.isFinishing) {
                if (activity.onBackPressedDispatcher.hasEnabledCallbacks()) {
                    activity.onBackPressedDispatcher.onBackPressed()
                    return
                }
                activity.finishAfterTransition()
            }
        }
    }

    override fun onItemLongClick(position: Int, isLongPress: Boolean) {
        // Locks scrolling and speeds up the pressed page; onDispatchUpOrCancel undoes both when
        // the finger lifts.
        if (isLongPress) {
            mRecyclerView.userScrollEnabled = false
            getViewHolderByPosition(position)?.setLongPressPlaySpeed(true)
            PlayerAnalytics.trackClick("press_speed_2")
        }
    }

    /**
     * 快进/快退指定的进度
     */
    fun fastSeek(offset: Int) {
        // The target is clamped to the range 0 to the seek bar max. Progress 3000 with offset
        // -5000 seeks to 0, and 58000 + 5000 with max 60000 seeks to 60000.
        val viewHolder = getCurrentPlayViewHolder() ?: return
        var target = viewHolder.getMSeekBar().progress + offset
        if (target < 0) {
            target = 0
        }
        viewHolder.seek(if (target > viewHolder.getMSeekBar().max) viewHolder.getMSeekBar().max else target)
    }

    fun setPipUiMode(isPipMode: Boolean) {
        // The current holder is needed only to reach its adapter. Without one, nothing is
        // notified.
        val bindingAdapter = getCurrentPlayViewHolder()?.bindingAdapter
        val payload = if (isPipMode) "hide_pip_overlay" else "show_pip_overlay"
        // Notifies every item with a payload, so the holders can switch the PiP overlay without a
        // full rebind.
        bindingAdapter?.notifyItemRangeChanged(0, bindingAdapter.itemCount, payload)
        Logger3.d("pip-mode-flow", 12, "setPipUiMode $isPipMode payload:$payload", false)
    }

    fun setMController(mController: AUIShortVideoListController?) {
        // The previous controller is neither destroyed nor detached here.
        this.mController = mController
    }

    fun getMController(): AUIShortVideoListController? {
        return mController
    }

    fun setGlobalScreenCleanState(globalScreenCleanState: Boolean) {
        this.globalScreenCleanState = globalScreenCleanState
    }

    fun getGlobalScreenCleanState(): Boolean {
        return globalScreenCleanState
    }

    fun setDramaNextToastShowed(dramaNextToastShowed: Boolean) {
        this.dramaNextToastShowed = dramaNextToastShowed
    }

    fun getDramaNextToastShowed(): Boolean {
        return dramaNextToastShowed
    }

    fun getTIME_BEFOR_END_TO_SHOW_TOAST(): Int {
        return TIME_BEFOR_END_TO_SHOW_TOAST
    }

    /**
     * 获取view的游标
     */
    fun getVideoPosition(): Int {
        return videoPosition
    }

    /**
     * 获取当前集的播放信息
     */
    fun getCurrentDramaInfo(): DramaBasicInfo? {
        // Returns null before the first selection, when the adapter list is empty, or when the
        // index is past it. Otherwise it delegates to the one-argument lookup imported from utils.
        if (videoPosition < 0){
            return null
        }
        if (mAUIVideoListAdapter.currentList.isEmpty()) {
            return null
        }

        if (videoPosition >= mAUIVideoListAdapter.currentList.size) {
            return null
        }

        val currentChapter = mAUIVideoListAdapter.currentList[videoPosition]
        return getCurrentDramaInfo(currentChapter)
    }

    /**
     * 获取当前播放器 view
     */
    fun getCurrentPlayViewHolder(): AUIShortVideoListViewHolder? {
        return getViewHolderByPosition(videoPosition)
    }

    /**
     * 获取播放位置
     */
    fun getCurrentTimeWithLong(): Long {
        return getViewHolderByPosition(videoPosition)?.getCurrentTimeWithLong() ?: 0L
    }

    /**
     * 通过 position 获取播放器 view
     */
    fun getViewHolderByPosition(position: Int): AUIShortVideoListViewHolder? {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, which
        // the nullable cast passes on.
        return mRecyclerView.findViewHolderForAdapterPosition(position) as AUIShortVideoListViewHolder?
    }

    /**
     * 播放播放器播放到指定位置
     */
    fun seekTo(position: Int, time: Long) {
        val viewHolderByPosition = getViewHolderByPosition(position)
        // seekTo, pause and start do nothing when the position has no laid-out holder.
        viewHolderByPosition?.let { mAUIVideoListAdapter.seekTo(it, time) }
    }

    /**
     * 暂停播放
     */
    fun pause(position: Int) {
        val viewHolderByPosition: AUIShortVideoListViewHolder? = getViewHolderByPosition(position)
        viewHolderByPosition?.let { mAUIVideoListAdapter.pause(it) }
    }

    /**
     * 开始播放
     */
    fun start(position: Int) {
        val viewHolderByPosition: AUIShortVideoListViewHolder? = getViewHolderByPosition(position)
        viewHolderByPosition?.let { mAUIVideoListAdapter.start(it) }
    }

    // ========== VERTICAL Mode ==========


    /**
     * 选中页面后更新播放位置并播放该集
     */
    private fun onPageSelected(newPostion: Int, viewHolder: AUIShortVideoListViewHolder?) {
        TimeTracker.addStep(TAG_VIDEO_DATA_FLOW, "onPageSelected oldpostion:$videoPosition newpotion:$newPostion")
        // Reselecting the same page is ignored, so no history or pendant work repeats for it.
        if (videoPosition == newPostion) {
            return
        }
        // 未传入 holder 时按位置查找
        var vh = viewHolder ?: getViewHolderByPosition(newPostion)
        // 当前播放的视频
        videoPosition = newPostion
        // The controller is told about the new position before the holder starts the chapter.
        mController?.updatePositionByPageSelect(videoPosition)
        val currentChapter = getCurrentListItemSafely(newPostion)

        if (currentChapter != null) {
            val currentDramaInfo = getCurrentDramaInfo(currentChapter)
            // History is saved only when a holder exists, but the pendant check and the prefetch
            // below run even without one.
            vh?.let{
                it.onPageSelect(currentChapter)
                reportPlayHistory(currentChapter, currentDramaInfo)

                TimeTracker.addStep(TAG_VIDEO_DATA_FLOW, "onPageSelected $newPostion url null:${currentChapter.videoUrl.isNullOrEmpty()}")
            }
            showFirstRechargePendant(currentChapter)
            dealEndRecommend(newPostion, currentChapter, currentDramaInfo)
        }
    }

    /**
     * 设置是否是第一次开始播放
     */
    fun setFirstAutoPay(firstAutoPay: Boolean){
        this.isFirstAutoPay = firstAutoPay
    }

    /**
     * 获取是否是第一次开始播放
     */
    fun isFirstAutoPay(): Boolean{
        return isFirstAutoPay
    }

    /**
     * 选中页面后更新播放位置并播放该集
     */
    override fun onPageSelected(position: Int) {
        // The layout manager path passes no holder, so the private overload looks it up by
        // position.
        onPageSelected(position, null)

    }

    override fun onPipClick() {
        val pip = PipHelper
        // Nothing happens on devices without PiP support. If PiP is supported but not allowed, the
        // system settings page opens instead.
        if (pip.isPipSupported()) {
            if (pip.isPipAllowed()) {
                context?.let { ctx ->
                    val activity = ctx.findPlayerActivity()
                    activity?.enterPipMode(false)
                }
            } else {
                // 跳转到系统画中画设置页
                context?.let { ctx ->
                    pip.openPipSettings(ctx)
                }
            }
        }
    }

    override fun onPagePeekStart(newPosition: Int) {
        // During a fast slide only the controller position moves; videoPosition changes only on
        // selection.
        SLog.i(this@AUIShortVideoListView, "PEEK_START", newPosition)
        mController?.updatePositionWhenFastSlide(newPosition)
    }

    override fun onPageRelease(position: Int) {
        TimeTracker.addStep(TAG_VIDEO_DATA_FLOW, "onPageRelease potion:$position")
        // Take this position's frame stats before release and report
        // the page's quality metrics.
        val vh = getViewHolderByPosition(position)
        // The holder's frame stats are taken before onPageRelease, and the three metrics are sent
        // with the current session totals.
        pendingFrameStats = vh?.consumeFrameStats()
        reportAvSyncMetrics()
        reportFpsMetrics()
        reportStallMetrics()
        getViewHolderByPosition(position)?.onPageRelease()
        SLog.i(this@AUIShortVideoListView, "PAGE_RELEASE", position)
    }

    /**
     * Flushes play time on a state change and, when the ad gate allows it,
     * initializes the rewarded ad loader.
     */
    override fun onPlayStateChanged(oldState: Int, newState: Boolean, userLeaveHint: Boolean) {
        // Flushing also restarts the tick clock, so the time before the state change is not merged
        // with the time after it.
        if (newState) {
            reportRemainPlayTimeAndReset()
        }
        if (AdSdkGate.isEnabled() && userLeaveHint) {
            val context = getContext()
            if (context != null) {
                (ServiceLocator.get(RewardedAdLoader2::class.java))?.init(context)
            }
        }
    }

    override fun onInfo(type: Int, isPlaying: Boolean, bean: InfoBean?) {
        // Only current-position info is forwarded. Its extra value is the play position, and type
        // is used as the page index.
        if (bean?.getCode() == InfoCode.CurrentPosition) {
            onProgressUpdate(type, isPlaying, bean.getExtraValue())
        }
    }

    override fun onError(errorInfo: ErrorInfo?) {
        // need't do anything
    }

    override fun onLoading(event: PlayerEvent) {
        when (event.getEvent()) {
            "load_start" -> {
                // Buffering caused by a seek is not counted as a network stall.
                if (!event.getFromSeek()) {
                    networkStallCount++
                }
                // Flush accumulated play duration at each load start.
                reportRemainPlayTimeAndReset()
            }
            "av_sync_start" -> {
                // A second start while an interval is already open is ignored, so each interval is
                // counted once. A start at 1000 and an end at 1600 add 600 ms.
                if (avSyncStartMs == 0L) {
                    avSyncStartMs = SystemClock.elapsedRealtime()
                    avSyncCount++
                }
            }
            "av_sync_end" -> {
                if (avSyncStartMs > 0) {
                    avSyncTotalMs += SystemClock.elapsedRealtime() - avSyncStartMs
                    avSyncStartMs = 0L
                }
            }
        }
    }

    fun onProgressUpdate(type: Int, isPlaying: Boolean, extraValue: Long) {
        // -1 marks an event with no page, so it is ignored.
        if (type == -1){
            return
        }

        val viewHolderByPosition = getViewHolderByPosition(type)
        // Progress is only counted while playing.
        if (viewHolderByPosition != null && isPlaying) {
            showEndRecommendToast(type, viewHolderByPosition, extraValue)
            recordDramaPlayTime()
            recordPlayTime()
        }
    }

    override fun onCompletion(type: Int) {
        // need't do anything
    }

    override fun onPrepared(type: Int) {
        // need't do anything
    }

    override fun onRenderingStart(position: Int, renderTime: Long) {
        onVideoFrameShow(position)
    }

    fun onVideoFrameShow(position: Int) {
        val viewHolder = getViewHolderByPosition(position) ?: return
        // The first frame of the current page, with no paywall shown, ends the attribution timer
        // and is tracked. A first frame on another page only stores its elapsed time under a key
        // that includes its position.
        if (position == videoPosition && !viewHolder.isPaywallShowing()) {
            AttributionTimer.end("attribution_video_first_frame_time_consuming")
            PlayerAnalytics.trackFirstFrame(context, false)
            return
        }
        // 非当前页在后台渲染出首帧
        PlayerAnalytics.putValue(SystemClock.elapsedRealtime(), "player_background_render_time$position")
    }

    /**
     * Adds the gap since the previous tick when it is under 3000 ms. Ticks at 0, 1000 and 5000 add
     * 1000 and then nothing, because the 4000 ms gap is too long. Once the unsent total reaches
     * 10000 ms, it is posted.
     */
    private fun recordPlayTime() {
        var playDuring = 0L
        if (lastReportPlayMs == 0L) {
            lastReportPlayMs = System.currentTimeMillis()
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            playDuring = currentTimeMillis - lastReportPlayMs
            playTimeRecordMs += if (playDuring < DEFAULT_PLAY_TIME_WARNING_TIME) playDuring else 0
            lastReportPlayMs = currentTimeMillis
        }

        if (playTimeRecordMs >= REPORT_PROGRESS_INTERVAL_MS) {
            reportPlayTime()
        }
    }

    private fun reportRemainPlayTime() {
        if (playTimeRecordMs > 0) {
            reportPlayTime()
        }
    }

    private fun reportRemainPlayTimeAndReset() {
        // The clock is cleared so the next tick only restarts it, and the time across the flush is
        // not counted.
        reportRemainPlayTime()
        lastReportPlayMs = 0L
    }

    /**
     * Converts the pending milliseconds into whole seconds, with a minimum of 1 and a maximum of
     * Int.MAX_VALUE. For example, 10400 ms becomes 10 and 300 ms becomes 1. The full millisecond
     * value is added to the session total, and the pending value is cleared whatever the request's
     * outcome; errors go to IgnoreErrorAction.
     */
    private fun reportPlayTime() {
        val playTimeMs = playTimeRecordMs
        val playSecond = ((playTimeMs / 1000f)
            .let { if (it < 1f) 1f else it }
            .let { if (it > Int.MAX_VALUE) Int.MAX_VALUE.toFloat() else it }
            .toInt())
        totalReportedPlayMs += playTimeMs

        // Call Api for backend
        val repository = AppVideoRepository
        // The same sign value is used in the signed query, together with the timestamp in seconds
        // and the second parameter, and is sent as the request nonce.
        val sign = ApiUrlSigner.createSign()
        val timestamp = System.currentTimeMillis() / 1000
        val accessToken =
            ApiUrlSigner.signQuery(timestamp, "&second=$playSecond", sign)
        val request = RecordPlayTimeRequest(
            seconds = playSecond,
            timestamp = timestamp,
            nonce = sign
        )
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.unwrapped(repository.getApi().recordPlayTime(accessToken, request)),
            RecordPlayTimeSuccessAction(),
            IgnoreErrorAction(),
        )

        playTimeRecordMs = 0L
    }

    private fun recordDramaPlayTime() {
        // The first tick only starts the clock. Later ticks add gaps of up to 3000 ms using the
        // monotonic clock.
        if (dramaPlayLastTime == 0L){
            dramaPlayLastTime = SystemClock.elapsedRealtime()
            return
        }

        val curPlayTime =  SystemClock.elapsedRealtime() - dramaPlayLastTime
        dramaPlayTimeMs += if (curPlayTime <= DEFAULT_PLAY_TIME_WARNING_TIME) curPlayTime else 0
        dramaPlayLastTime = SystemClock.elapsedRealtime()

        // Beyond 30 s of play, swipe-back is disabled and the exit recommendation list is fetched.
        // Swipe-back then stays disabled, so this does not repeat while it remains off.
        if (dramaPlayTimeMs > SHOW_RECOMMEND_DIALOG_TIME){
            val swipeBackLayout = SwipeBackState.swipeBackLayoutRef.get()
            if (swipeBackLayout != null && swipeBackLayout.swipeEnable()){
                SwipeBackState.setSwipeEnabled(false)
                context.findDramaInfoStore()?.fetchExitRecommendList()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    /**
     * 显示推荐弹窗，返回是否弹出
     * @return true : 弹出, false:未弹
     */
    fun showRecommendDialog(): Boolean{
        // Returns true once the threshold is reached, even when no holder exists to show the
        // dialog.
        if (dramaPlayTimeMs < SHOW_RECOMMEND_DIALOG_TIME){
            return false
        }

        val viewHolderByPosition = getCurrentPlayViewHolder()
        viewHolderByPosition?.showRecommendDialog()
        return true
    }



    // ========== Frame Rate Monitoring ==========

    private fun reportFpsMetrics() {
        // Stats are used once and then cleared, so a second call without new stats returns early.
        val stats = pendingFrameStats ?: return
        pendingFrameStats = null
        // Skip if there are neither rendered frames nor a nominal fps
        if (stats.renderedFrameCount <= 0 && stats.nominalFps <= 0) return
        val sessionMs = totalReportedPlayMs + playTimeRecordMs
        if (sessionMs <= 0) return
        // Falls back to frames over session time when the holder gives no average; for example,
        // 1500 frames over 60000 ms gives 25 fps.
        val fpsAvg = if (stats.fpsAvg > 0) stats.fpsAvg else {
            if (stats.renderedFrameCount <= 0) return // no playback data
            stats.renderedFrameCount * 1000f / sessionMs
        }
        val nominalFps = stats.nominalFps  // 0 if not available → frameDropRate = 0
        // Estimate frame drop rate. Negative means measured FPS > nominal (rounding up) → 0.
        // 0 nominalFps means unknown → 0 frameDropRate.
        val frameDropRate = if (nominalFps > 0) {
            // With a nominal 30 fps and an average of 27, the drop rate is 10%. With a nominal 25
            // fps and an average of 26, the rate would be negative and is reported as 0.
            val rate = (nominalFps - fpsAvg) / nominalFps * 100.0
            if (rate < 0) 0.0 else rate
        } else {
            0.0
        }
        val currentChapterIndex =
            getCurrentListItemSafely(videoPosition)
        PlayerAnalytics.trackSampledEvent("video_quality_render_fps", currentChapterIndex?.chapterId, mapOf(
            "rendered_frame_count" to stats.renderedFrameCount,
            "nominal_fps" to stats.nominalFps,
            "fps_avg" to fpsAvg,
            "fps_min" to stats.fpsMin,
            "fps_max" to stats.fpsMax,
            "frame_drop_rate" to frameDropRate,
            "play_duration_ms" to sessionMs,
        ))
    }

    /**
     * Report audio-video sync metrics for the current chapter.
     * Only reports at page release and view detach.
     */
    private fun reportAvSyncMetrics() {
        // Close an open out-of-sync interval
        if (avSyncStartMs > 0) {
            // An interval still open is closed at the current time so that its length is included.
            avSyncTotalMs += SystemClock.elapsedRealtime() - avSyncStartMs
            avSyncStartMs = 0L
        }
        val sessionMs = totalReportedPlayMs + playTimeRecordMs
        // With no play time there is no rate to compute, so the counters are just cleared.
        if (sessionMs <= 0) {
            avSyncCount = 0
            avSyncTotalMs = 0L
            return
        }
        // For example, 600 ms out of sync over 60000 ms of play gives a rate of 1.0.
        val avSyncRate = avSyncTotalMs * 100.0 / sessionMs
        val currentChapterIndex = getCurrentListItemSafely(videoPosition)
        PlayerAnalytics.trackSampledEvent("video_quality_av_sync", currentChapterIndex?.chapterId, mapOf(
            "av_not_sync_count" to avSyncCount,
            "av_not_sync_duration_ms" to avSyncTotalMs,
            "av_not_sync_rate" to avSyncRate,
            "play_duration_ms" to sessionMs,
        ))
        avSyncCount = 0
        avSyncTotalMs = 0L
    }


    // ========== Network Stall Monitoring ==========

    /**
     * Report network stall rate: stallCount per 100000ms of play time.
     * Reports whenever the session play time is greater than zero.
     * stallPer100s = stallCount * 100000 / totalPlayDurationMs
     * Low frequency: reported only at page release/view detach.
     */
    private fun reportStallMetrics() {
        // With 3 stalls over 60000 ms, the result is 5.0 stalls per 100 s. Because it zeroes
        // totalReportedPlayMs, this report must run after the FPS and audio-video sync reports
        // that read it.
        val sessionMs = totalReportedPlayMs + playTimeRecordMs
        if (sessionMs <= 0) {
            networkStallCount = 0
            totalReportedPlayMs = 0L
            return
        }
        val stallPer100000ms = networkStallCount * 100_000.0 / sessionMs
        val currentChapterIndex = getCurrentListItemSafely(videoPosition)
        PlayerAnalytics.trackSampledEvent("video_quality_stall", currentChapterIndex?.chapterId, mapOf(
            "stall_count" to networkStallCount,
            "play_duration_ms" to sessionMs,
            "stalls_per_100s" to stallPer100000ms,
        ))
        networkStallCount = 0
        totalReportedPlayMs = 0L
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // When the window becomes visible again with a paywall on screen, the player pendant is
        // removed.
        if (visibility == View.VISIBLE && isCurrentPaywallShowing()) {
            (context as? FragmentActivity)?.let { firstRechargePendantService?.removePendant(it, FirstRechargePendantService.Scene.Player)
            }
        }
    }

    /**
     * Uses the dramaId from the drama info looked up for the chapter, not the chapter's own
     * dramaId.
     */
    private fun showFirstRechargePendant(currentChapter: ChapterBasicInfo) {
        val activity = context as? FragmentActivity ?: return
        val currentDramaInfo = getCurrentDramaInfo(currentChapter)
        val dramaId = currentDramaInfo?.dramaId
        showFirstRechargePendantIfNeed(activity, dramaId)
    }

    private fun showFirstRechargePendantIfNeed(activity: FragmentActivity, dramaId: String?) {
        // A shown paywall takes precedence: the pendant is removed and the tab tracking below is
        // skipped.
        if (isCurrentPaywallShowing()) {
            Logger3.d(TAG_VIDEO_DATA_FLOW, 12, "skip show pendant: paywall showing", false)
            firstRechargePendantService?.removePendant(activity, FirstRechargePendantService.Scene.Player)
            return
        }

        // When the pendant is shown, auto-advance is suppressed on the current holder. It is
        // lifted again when the pendant is removed.
        firstRechargePendantService?.showPendant(
            activity = activity,
            scene = FirstRechargePendantService.Scene.Player,
            dramaIdProvider = { dramaId },
            options =
                FirstRechargePendantService.Options(
                    onPendantRemoved = {
                        getCurrentPlayViewHolder()?.setSuppressAutoNext(false)
                    },
                )
        )?.let { shown -> if (shown) {
                        getCurrentPlayViewHolder()?.setSuppressAutoNext(true)
                    } }

        firstRechargePendantService?.trackTab("player", "episode_switch")
    }
}

/**
 * 判断是否已包含指定短剧
 */
fun List<ChapterBasicInfo>.containDrama(dramaBasicInfo: DramaBasicInfo): Boolean {
    // Matches by dramaId only, so a drama counts as present if any one of its chapters is already
    // in the list.
    return any { it.dramaId == dramaBasicInfo.dramaId }
}
