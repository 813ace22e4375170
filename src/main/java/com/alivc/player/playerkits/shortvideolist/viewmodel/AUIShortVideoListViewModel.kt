/*
 * Loads the drama that the short-video player opens with and publishes it through LiveData, along
 * with optional end-of-drama and exit-retention recommendation lists and per-item playback URLs.
 * The init block reads "drama_id" and calls getVideoInfoListFromArguments. That method serves
 * bundled local data when present and otherwise calls the network; after a success it calls
 * tryRefreshMainDramaFromNetworkAfterBundled, which replaces bundled data with a network copy.
 * Each list has a matching Int error LiveData that holds a server code, or -1 when there is none.
 * Every setValue runs on the main thread, through viewModelScope or observeOn(mainThread).
 */
package com.alivc.player.playerkits.shortvideolist.viewmodel

import app.player.analytics.PlayerAnalytics
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import bundled.BundledDataChecker
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListView
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.image.FrescoLoader
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.network.NetworkRxUtils.safeObserve
import com.white.light.valvora.player.bundled.BundledDramaLoader
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.RecommendFeedItem
import com.white.light.valvora.skeleton.ScopeViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger3
import app.log.TimeTracker
import player.video.AppVideoRepository
import player.video.ResultListener

class AUIShortVideoListViewModel(savedStateHandle: SavedStateHandle) : ScopeViewModel() {

    private val _mDramaInfoLiveData = MutableLiveData<DramaBasicInfo>()
    /**
     * Receives the server error code, or -1 for empty chapters, a missing code or onFinal.
     */
    private val _mGetDramaInfoErrorState = MutableLiveData<Int>()
    /**
     * Accumulates results: each successful fetchNextDramaInfo appends one drama, and nothing here
     * removes entries.
     */
    private val _mNextDramaInfo = MutableLiveData<List<DramaBasicInfo>>()
    /**
     * Acts as a cache: fetchExitDramaInfo returns early once this holds a non-empty list.
     */
    private val _mExitDramaInfo = MutableLiveData<List<RecommendFeedItem>>()
    private val _mNextDramaInfoErrorState = MutableLiveData<Int>()
    private val _mExitDramaInfoErrorState = MutableLiveData<Int>()

    val mMainDramaInfoLiveData: LiveData<DramaBasicInfo> = _mDramaInfoLiveData
    val mGetDramaInfoErrorState: LiveData<Int> = _mGetDramaInfoErrorState
    /**
     * Starts false, but setScreenCleanState accepts a nullable value, so observers can receive
     * null.
     */
    private val _mScreenCleanState = MutableLiveData(false)
    val screenCleanState: LiveData<Boolean> get() = _mScreenCleanState
    val endRecommendDramaInfoList: LiveData<List<DramaBasicInfo>> get() = _mNextDramaInfo
    val nextDramaInfoError: LiveData<Int> get() = _mNextDramaInfoErrorState
    val exitRecommendDramaInfoList: LiveData<List<RecommendFeedItem>> get() = _mExitDramaInfo
    val exitDramaInfoError: LiveData<Int> get() = _mExitDramaInfoErrorState

    init {
        // Loads only when the argument exists; with no "drama_id", nothing is loaded until a
        // caller invokes getVideoInfoListFromArguments directly.
        savedStateHandle.get<String>("drama_id")?.let {
            getVideoInfoListFromArguments(it)
        }
    }

    /**
     * A/B 实验：剧集接口是否请求多清晰度数据。
     * 命中（默认开启）返回 1，否则返回 0。
     */
    private fun resolutionExperimentParam(): Int =
        if (AbTestManager.getBoolean("enable_multiple_resolution", true))
            1
        else
            0

    /**
     * Makes a second load after bundled data was shown: it publishes the network drama only when
     * its chapters are non-empty, and on failure it only logs, so the bundled copy stays visible.
     * It throws IllegalStateException when no app context is set.
     */
    private fun tryRefreshMainDramaFromNetworkAfterBundled(dramaId: String) {
        val ctx = AppContextHolder.context
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        // Without bundled data, the first load already came from the network, so a second request
        // would only repeat it.
        if (!BundledDataChecker.hasBundledData(ctx, dramaId)) {
            return
        }
        viewModelScope.launch {
            try {
                // The request runs on IO, while the rest of the coroutine resumes on
                // viewModelScope's main dispatcher, which is where setValue is legal.
                val result = withContext(Dispatchers.IO) {
                    AppVideoRepository.getDramaInfoSuspend(dramaId)
                }
                when (result) {
                    is ApiResult.Success -> {
                        result.data.let { drama ->
                            if (drama.chapters.isNullOrEmpty()) return@let
                            // Chapters are sorted before publishing, the same as in the first
                            // load, so observers see the same order from either source.
                            drama.sortChapters()
                            PlayerAnalytics.setCurrentDrama(drama)
                            _mDramaInfoLiveData.setValue(drama)
                            TimeTracker.addStep("video-data-flow", "get drama info network refresh success (full DramaBasicInfo)")
                        }
                    }
                    is ApiResult.Error -> {
                        TimeTracker.addStep(
                            "video-data-flow",
                            "get drama info network refresh failed: code=${result.code} ${result.exception?.message}"
                        )
                    }
                    else -> { }
                }
            } finally {
                // Runs on success, error or cancellation of the coroutine.
                Logger3.d("video-data-flow", 12, "bundle video second load drama info json finally", false)
            }
        }
    }

    /**
     * Fetches the exit-retention list once per ViewModel, gated by an A/B flag that defaults to
     * off. A success publishes a copy of the feed and prefetches its covers; an empty feed or a
     * failure publishes an error code instead.
     */
    fun fetchExitDramaInfo() {

        // 退出挽留功能开关：未命中实验时不拉取
        if (!AbTestManager.getBoolean("enable_exit_retention", false)) {
            Logger3.d("exit_retention", 12, "获取RecommendFeed未命中实验", false)
            return
        }
        // Only checks for a stored non-empty value, so an earlier empty result or an error does
        // not block a retry.
        if (!_mExitDramaInfo.value.isNullOrEmpty()) {
            return  //已获取数据
        }

        TimeTracker.addStep("video-data-flow", "get Exit drama info start")
        viewModelScope.launch {
            when (val res = AppVideoRepository.getRecommendList(2, 6)) {
                is ApiResult.Success -> {
                    val recommendFeed = res.data
                    // An empty feed is reported as error -1, and the list LiveData keeps its
                    // previous value.
                    if (recommendFeed.feed.isEmpty()) {
                        _mExitDramaInfoErrorState.setValue(-1)
                        return@launch
                    }

                    TimeTracker.addStep("video-data-flow", "get EXIT drama info success")
                    // Publishes a new ArrayList copy rather than the response's list instance.
                    _mExitDramaInfo.setValue(ArrayList<RecommendFeedItem>(recommendFeed.feed))

                    // Cover images are warmed in the image cache so the retention UI can show them
                    // without waiting.
                    recommendFeed.feed.forEach { item ->
                        FrescoLoader.prefetch(item.coverUrl, callerContext = "exit_retention")
                    }
                }

                is ApiResult.Error -> {
                    // A missing server code falls back to -1.
                    _mExitDramaInfoErrorState.setValue(res.code ?: -1)
                    TimeTracker.addStep("video-data-flow", "get NEXT drama info failed: ${res.code} ${res.exception}")
                }

                else -> {
                    // Any ApiResult variant other than Success or Error is also reported as -1.
                    _mExitDramaInfoErrorState.setValue(-1)
                }
            }

        }
    }

    /**
     * Gated by an A/B flag that defaults to off. It requests recommendations, keeps only the first
     * feed item, loads that drama's full info and appends it to the end-recommendation list. No
     * guard stops repeats, so two successful calls leave two entries.
     */
    fun fetchNextDramaInfo() {
        // 结尾推荐功能开关：未命中实验时不拉取
        if (!AbTestManager.getBoolean("enable_end_recommendations", false)) {
            return
        }

        TimeTracker.addStep("video-data-flow", "get NEXT drama info start")
        viewModelScope.launch {
            when (val res = AppVideoRepository.getRecommendList(3, 1)) {
                is ApiResult.Error -> {
                    _mNextDramaInfoErrorState.setValue(res.code ?: -1)
                    TimeTracker.addStep("video-data-flow", "get NEXT drama info failed: ${res.code} ${res.exception}")
                }
                is ApiResult.Success -> {
                    val recommendFeed = res.data
                    if (recommendFeed.feed.isEmpty()) {
                        _mNextDramaInfoErrorState.setValue(-1)
                        return@launch
                    }

                    TimeTracker.addStep("video-data-flow", "get NEXT drama info success")
                    // Only the first item is used; the other items in the feed are ignored.
                    val feedItem = recommendFeed.feed[0]
                    val dramaId = feedItem.dramaId
                    // If this detail request fails, neither the list nor the error state changes.
                    when(val videoRes = AppVideoRepository.getDramaInfoSuspend(dramaId)) {
                        is ApiResult.Success -> {
                            val dramaBasicInfo:DramaBasicInfo = videoRes.data
                            // Only null chapters count as an error here; an empty chapter list
                            // passes through and is appended.
                            if (dramaBasicInfo.chapters == null) {
                                _mNextDramaInfoErrorState.setValue(-1)
                                TimeTracker.addStep("video-data-flow", "get NEXT drama info failed: video data null drama:${dramaBasicInfo.dramaId}")
                                return@launch
                            }

                            dramaBasicInfo.sortChapters()
                            // Builds a new list from the current value plus the new drama, so
                            // observers receive a fresh instance each time.
                            var tmpList = mutableListOf<DramaBasicInfo>()
                            _mNextDramaInfo.value?.let {
                                tmpList.addAll(it)
                            }
                            tmpList.add(dramaBasicInfo)
                            _mNextDramaInfo.setValue(tmpList)
                        }
                        else -> { }
                    }
                }
                else -> {
                    _mNextDramaInfoErrorState.setValue(-1)
                }
            }
        }
    }

    /**
     * Returns the Job so the caller can cancel it. The listener is not called when the item
     * already has a URL, or when chapter info could not be loaded.
     */
    fun getRecommendUrl(item: RecommendFeedItem, onGetRecommendVideoUrl: ResultListener):Job {
        return viewModelScope.launch {
            // The URL is already resolved, so nothing is requested.
            if (item.videoInfo != null && !item.videoInfo!!.videoUrl.isNullOrEmpty()) {
                return@launch
            }
            // Fills in the chapter first, which costs one extra drama-info request per item that
            // lacks it.
            if (item.videoInfo == null) {
                getVideoInfo(item)
            }
            // If getVideoInfo failed, videoInfo is still null and the URL step is skipped.
            item.videoInfo?.let {
                getVideoUrl(item.videoInfo, onGetRecommendVideoUrl)
            }
        }
    }

    /**
     * Suspends on the drama-info request and stores the drama's first chapter as returned,
     * unsorted. A failure leaves videoInfo unchanged.
     */
    suspend fun getVideoInfo(item: RecommendFeedItem) {
        when(val result = AppVideoRepository.getDramaInfoSuspend(item.dramaId)) {
            is ApiResult.Success -> {
                // A drama with null or empty chapters sets videoInfo to null.
                item.videoInfo = result.data.chapters?.firstOrNull()
            }
            else -> { }
        }
    }

    /**
     * Loads the main drama and records timing. On every success it also sends an "enter_player"
     * event whose id is the latest chapter, else the first chapter, else the literal "null", and
     * then it triggers the network refresh.
     */
    fun getVideoInfoListFromArguments(dramaId: String) {
        // Stores the start timestamp for playback-start analytics.
        PlayerAnalytics.putValue(SystemClock.elapsedRealtime(), "player_play_start_time")
        TimeTracker.startFlow("video_perceived_time")
        TimeTracker.addStep("video-data-flow", "get drama info")

        val resolution = resolutionExperimentParam()
        val ctx = AppContextHolder.context
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
        // The bundled path is used only when the checker reports data and the loader returns
        // non-null; otherwise, including a failed bundled read, the drama comes from the network.
        val sourceLiveData = if (BundledDataChecker.hasBundledData(ctx, dramaId)) {
            val bundled = BundledDramaLoader.loadDramaInfo(ctx, dramaId)
            if (bundled != null) {
                Logger3.d("VideoRepository", 12, "getDramaInfoContent: hit bundled data (experiment), dramaId=$dramaId, chapters=${bundled.chapters?.size}", false)
                // Wraps the bundled drama as a Success so both sources share the same downstream
                // handling.
                Single.just<ApiResult<DramaBasicInfo>>(ApiResult.Success(bundled))
            } else {
                // 兜底：读取失败时走接口请求
                NetworkRxUtils.unwrapped(AppVideoRepository.getApi().getDramaInfo(dramaId, resolution))
            }
        } else {
            NetworkRxUtils.unwrapped(AppVideoRepository.getApi().getDramaInfo(dramaId, resolution))
        }
        // Callbacks are moved to the main thread because they call setValue.
        sourceLiveData
            .observeOn(AndroidSchedulers.mainThread())
            .safeObserve(
                onSuccess = { mainDramaInfo ->
                    val isFirstOpen = AUIShortVideoListView.isPlayerFirstOpen
                    if (isFirstOpen) {
                        // The flag lives on AUIShortVideoListView and is cleared by the first
                        // success, so only the first load after it is set reports coldStart as
                        // true.
                        AUIShortVideoListView.isPlayerFirstOpen = false
                    }
                    TimeTracker.recordPerceivedStep("dramaInfoMs", mapOf("playType" to "first_play", "coldStart" to isFirstOpen))
                    TimeTracker.addStep("video-data-flow", "get drama info success")

                    PlayerAnalytics.setCurrentDrama(mainDramaInfo)
                    if (mainDramaInfo.chapters.isNullOrEmpty()) {
                        // Empty chapters still count as a successful fetch: the analytics drama is
                        // already set and the event below still fires, but the error state
                        // receives -1.
                        _mGetDramaInfoErrorState.setValue(-1)
                        TimeTracker.addStep("video-data-flow", "get drama info failed: video data null drama:${mainDramaInfo.dramaId}")
                    } else {
                        mainDramaInfo.sortChapters()
                        _mDramaInfoLiveData.setValue(mainDramaInfo)
                    }

                    val chapterId  = mainDramaInfo.latestChapter?.chapterId?:mainDramaInfo.chapters?.firstOrNull()?.chapterId?:"null"
                    // 上报进入播放器事件
                    PlayerAnalytics.trackEvent(
                        "enter_player",
                        videoId = chapterId
                    )

                    tryRefreshMainDramaFromNetworkAfterBundled(dramaId)

                },
                onError = { apiResultError, errorCode ->
                    TimeTracker.addStep("video-data-flow", "get drama info failed ${apiResultError.message}")
                    if (errorCode != null) {
                        // Uses the error code passed by safeObserve; a null code falls back to -1.
                        _mGetDramaInfoErrorState.setValue(errorCode)
                    } else {
                        _mGetDramaInfoErrorState.setValue(-1)
                    }
                },
                onFinal = { _mGetDramaInfoErrorState.setValue(-1) },
                scope = this
            )
    }

    /**
     * Requests the playback URL of [info]'s chapter. A non-empty URL is stored on the chapter
     * and reported to [listener] as success; anything else is reported as an error.
     */
    suspend fun getVideoUrl(info: ChapterBasicInfo?, listener: ResultListener?) {
        // A null info becomes empty ids, and the request is still made with them.
        val dramaId = info?.dramaId ?: ""
        val chapterId = info?.chapterId ?: ""

        val result = AppVideoRepository.getVideoUrlSuspend(dramaId, chapterId)
        if (result is ApiResult.Success) {
            val record = result.data
            // A success with a null or empty URL falls through to onError.
            if (!record.videoUrl.isNullOrEmpty()) {
                // Writes the URL onto the chapter object, so it is visible to holders such as a
                // RecommendFeedItem's videoInfo.
                info?.videoUrl = record.videoUrl
                listener?.onSuccess()
                return
            }
        }
        // Reached on any non-Success result or an empty URL.
        listener?.onError()
    }

    fun setScreenCleanState(isCleanScreen: Boolean?) {
        // Uses setValue, so it must be called on the main thread.
        _mScreenCleanState.setValue(isCleanScreen)
    }

}
