/*
 * Builds the video-player analytics events and sends them through ReportUtil. State is kept per
 * series: setCurrentDrama sets currentDrama and currentSeriesId together, and putValue,
 * removeValue and getRawValue work on a map chosen by currentSeriesId. Because of that, cache
 * writes made before any series is set are dropped. Every track method passes through
 * buildEventParams, which merges drama and chapter fields, cached values and module-specific
 * fields, and then lets caller params override them. trackSampledEvent also decides on sampling:
 * abnormal quality events are always reported, and normal ones are sampled at the configured qos
 * rate.
 */
package app.player.analytics

import android.content.Context
import android.os.SystemClock
import appcontext.AppContextHolder
import services.AppServices
import locator.ServiceLocator
import app.report.Sampler as ReportSampler
import app.report.ReportUtil
import form.SearchQueryState
import app.settings2.SettingsManager
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListView
import com.alivc.player.playerkits.shortvideolist.pip.PipHelper
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.settings.PerfSampleRatioConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * 播放器领域埋点与公共参数装配。
 *
 * 职责：
 * 1. 组装视频播放事件公共字段；
 * 2. 维护当前剧集上下文与系列级透传参数；
 * 3. 输出各类播放质量事件、点击事件、初次播放事件。
 */
object PlayerAnalytics {

    /**
     * The outer key is the series id and the inner map holds that series' values. Inner maps are
     * created lazily, and the shown code never removes an outer entry.
     */
    private val seriesCaches = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    /**
     * Returns null when no series is set, so reads return null and putValue or removeValue do
     * nothing. Otherwise it creates the series map on first access.
     */
    private fun getSeriesCache(): ConcurrentHashMap<String, Any>? {
        val sId = currentSeriesId ?: return null
        return seriesCaches.computeIfAbsent(sId) { ConcurrentHashMap() }
    }

    fun getRawValue(key: String): Any? = getSeriesCache()?.get(key)
    fun getStringOrNull(key: String): String? = getRawValue(key) as? String
    /**
     * Only a boxed Long matches here. An Int stored under the key returns null instead of being
     * widened.
     */
    fun getLongOrNull(key: String): Long? =
        when (val value = getRawValue(key)) {
            is Long -> value
            else -> null
        }
    /**
     * Accepts any Number, so an Int 3 becomes 3L. A missing or non-numeric value counts as 0,
     * which keeps the threshold checks in trackSampledEvent false.
     */
    private fun getLongOrZero(params: LinkedHashMap<String, Any?>, key: String): Long =
        when (val value = params[key]) {
            is Number -> value.toLong()
            else -> 0L
        }
    private fun getDoubleOrZero(params: LinkedHashMap<String, Any?>, key: String): Double =
        when (val value = params[key]) {
            is Number -> value.toDouble()
            else -> 0.0
        }
    /**
     * 系列级上下文。
     */
    @Volatile
    @set:JvmName("assignCurrentDrama")
    var currentDrama: DramaBasicInfo? = null

    /**
     * 当前系列标识，与 [currentDrama] 一同设置，用作系列缓存的 key。
     */
    @Volatile
    var currentSeriesId: String? = null

    /**
     * 从缓存获取已展示的章节 ID 列表
     */
    fun getShowedChapterIds(): MutableSet<String>? =
        getRawValue("player_showed_chapter_id_list") as? MutableSet<String>

    /**
     * 构建播放事件公共参数（私有方法，仅内部使用）
     *
     * 从系列缓存读取系列级参数，
     * 然后合并事件级参数（用户传入的参数优先级更高）。
     *
     * @param videoId 目标视频ID，由调用方显式传入
     * @param eventParams 事件级参数，会覆盖缓存中的同名参数
     * @return 完整的播放事件参数
     */
    private fun buildEventParams(
        videoId: String?,
        eventParams: Map<String, Any?>?
    ): LinkedHashMap<String, Any?> {
        // A null or blank videoId falls back to the cached current chapter id, which is why
        // callers such as trackVideoOver can pass null.
        val resolvedVideoId =
            if (videoId.isNullOrBlank()) getStringOrNull("player_current_chapter_id")
            else videoId

        val result = LinkedHashMap<String, Any?>()
        // The drama is used only when its id matches currentSeriesId. If they differ, every
        // drama-derived field below becomes null.
        val drama = currentDrama?.takeIf { it.dramaId == currentSeriesId }

        // Null when there is no usable drama or no chapter has the resolved id. The dependent
        // fields then report the string "null", not a null value.
        val chapterInfo = drama?.chapters?.find { it.chapterId == resolvedVideoId }
        val moduleName = getRawValue("enter_player_module")

        val cacheParams = linkedMapOf<String, Any?>(
            "is_pip_mode" to if (drama?.inPipMode == true) "true" else "false",
            "pip_switch_status" to if (PipHelper.isPipAllowed() && PipHelper.pipEnabled.value == true) "on" else "off",
            "series_id" to drama?.dramaId,
            "series_name" to drama?.title,
            "video_id" to resolvedVideoId,
            "order" to chapterInfo?.sortNo,
            "video_type" to when {
                chapterInfo == null -> "null"
                chapterInfo.isFree -> "free"
                else -> "pay"
            },
            "video_status" to when {
                chapterInfo == null -> "null"
                chapterInfo.isLocked -> "locked"
                else -> "unlocked"
            },
            "unlock_method" to run {
                if (chapterInfo == null) return@run "null"
                when {
                    // The order of the checks matters. A non-blank player_login_unlock wins over
                    // everything else, so a free chapter with that flag set reports "login", not
                    // "FreeChapter".
                    !getStringOrNull("player_login_unlock").isNullOrBlank() -> "login"
                    chapterInfo.isFree -> "FreeChapter"
                    chapterInfo.unlockedReason == 1 -> "Vip"
                    chapterInfo.unlockedReason == 2 -> "CoinOrTicket"
                    chapterInfo.unlockedReason == 3 -> "IncentiveAdvertisement"
                    chapterInfo.isLocked -> "Locked"
                    else -> "unknow"
                }
            },
            "chapter_price" to chapterInfo?.price,
            "pay_start_group_rank" to drama?.indexOfFirstLocked(),
            "enter_type" to getRawValue("player_enter_type"),
            "play_type" to getRawValue("player_play_type"),
            // 模块层级字段
            "module_name" to getRawValue("enter_player_module"),
            "rank" to getRawValue("enter_player_module_rank"),
            "tab_name" to if (moduleName == "exit_retention" || moduleName == "end_recommendations") {
                "player"
            } else {
                // In-player modules (exit_retention, end_recommendations) force tab_name to
                // "player". Every other module takes the tab from a shared ReportUtil attribute.
                ReportUtil.getAttribute("current_tab_name")
            },
            "cache_hit" to (getRawValue("player_hit_local_cache") ?: "miss")
        )
        // 搜索 id 仅在存在时补充。
        if (SearchQueryState.inputLabel.isNotBlank()) {
            cacheParams["search_id"] = SearchQueryState.inputLabel
        }

        // module_rank 非空时透传到埋点
        getStringOrNull("module_rank")?.takeIf { it.isNotBlank() }?.let {
            cacheParams["module_rank"] = it
        }

        // Adds fields that depend on the module. An unknown non-null module gets module_category
        // "other", and a null module gets no category at all.
        when (moduleName) {
            "home_banner" -> {
                cacheParams["distribution_style"] = "3*3"
                cacheParams["module_category"] = "distribution"
                (ReportUtil.getAttribute("home_banner_id_name_index") as? Map<String, Any?>)
                    ?.let { cacheParams.putAll(it) }
            }
            "trending" -> {
                cacheParams["distribution_style"] = "n*2"
                cacheParams["module_category"] = "distribution"
            }
            "search_result" -> {
                cacheParams["module_category"] = moduleName
            }
            "play_history", "user_added",
            "recent_play_popup", "used_page" -> {
                cacheParams["module_category"] = "user_history"
            }
            "end_recommendations" -> {
                cacheParams["module_category"] = "distribution"
                cacheParams["distribution_style"] = "n*1"
            }
            "exit_retention" -> {
                cacheParams["module_category"] = "distribution"
                cacheParams["distribution_style"] = "1*n"
            }
            else -> {
                if (moduleName != null) {
                    cacheParams["module_category"] = "other"
                }
            }
        }

        // Cached and derived fields go in first so that the caller's eventParams, put in next,
        // replace same-named keys. For example, a passed "video_id" replaces the resolved one.
        result.putAll(cacheParams)

        // eventParams 优先（覆盖缓存参数）
        if (eventParams != null) {
            result.putAll(eventParams)
        }

        return result
    }

    /**
     * 统一处理播放过程中的各类事件上报
     */
    fun trackEvent(eventName: String, videoId: String?, params: Map<String, Any?>? = null) {
        ReportUtil.report(
            eventName = eventName,
            params = buildEventParams(videoId, params)
        )
    }

    /**
     * 设置当前播放上下文
     */
    fun setCurrentDrama(drama: DramaBasicInfo?) {
        // A null drama is ignored, so the previous series context and its cache stay active.
        if (drama != null) {
            currentDrama = drama
            currentSeriesId = drama.dramaId
        }
    }

    /**
     * The value comes before the key. Nothing is stored unless a series is current.
     */
    fun putValue(value: Any, key: String) {
        getSeriesCache()?.put(key, value)
    }

    fun removeValue(key: String) {
        getSeriesCache()?.remove(key)
    }

    fun trackVideoOver(progress: Float, params: Map<String, Any?>? = null) {
        val speedValue = AUIShortVideoListView.globalPlaySpeed.toString()
        val endTime = SystemClock.elapsedRealtime()
        // With no cached start time, the fallback is the current clock, so duration comes out at
        // about 0 instead of failing.
        val startTime = getLongOrNull("player_video_start_time") ?: SystemClock.elapsedRealtime()
        // A progress of 0.5 gives percent 50, and fractions are truncated by toInt.
        val eventParam = mapOf(
            "duration" to endTime - startTime,
            "percent" to (progress * 100).toInt(),
            "speed_value" to speedValue,
        )
        // Caller params are put in after the computed ones, so they can override duration, percent
        // or speed_value.
        val finalParams = LinkedHashMap<String, Any?>()
        finalParams.putAll(eventParam)
        if (params != null) {
            finalParams.putAll(params)
        }
        trackEvent("video_over", null, finalParams)
    }

    /**
     * 首播结果埋点（成功/失败统一在此上报）
     */
    fun trackInitialPlayResult(
        videoId: String?,
        status: String,
        errMsg: String? = null,
        failType: String? = null,
        errorCode: Int? = null
    ) {
        val params = LinkedHashMap<String, Any?>()
        params["status"] = status
        val endTime = SystemClock.elapsedRealtime()
        // Measured from player_play_start_time. If that value is missing or is not a Long,
        // duration is about 0.
        params["duration"] = endTime - (getLongOrNull("player_play_start_time") ?: SystemClock.elapsedRealtime())

        // Error fields are added only when errorCode is non-null. Without a code, errMsg and
        // failType are ignored even if given.
        if (errorCode != null) {
            params["errorCode"] = errorCode
            params["errMsg"] = errMsg
            params["fail_type"] = failType ?: "unknown"
        }
        // CDN fields are added only when the cached flag is exactly Boolean true. is_cdn_hit falls
        // back to "pending" while no hit result is cached.
        if (getRawValue("cdn_probe_sampled") == true) {
            params["is_cdn_hit"] = getRawValue("cdn_cache_hit") ?: "pending"
            params["cdn_m3u8_hit"] = getRawValue("cdn_m3u8_hit")
            params["cdn_ts_hit"] = getRawValue("cdn_ts_hit")
            params["cdn_sample_rate"] = getRawValue("cdn_probe_sample_rate")
        }

        trackEvent(
            eventName = "video_initial_play_result",
            videoId = videoId,
            params = params
        )
    }

    fun trackClick(
        clickedContent: String,
        toOrder: Int = 0,
        percent: Float? = null,
        speed: String = AUIShortVideoListView.globalPlaySpeed.toString(),
        extra: Map<String, Any?>? = null,
    ) {
        val eventParams = LinkedHashMap<String, Any?>().apply {
            put("clicked_content", clickedContent)
            // to_order is only meaningful for a "switch" click, so it is left out for every other
            // click.
            if (clickedContent == "switch") put("to_order", toOrder)
            put("speed_value", speed)
            if (percent != null) put("percent", (percent * 100).toInt())
            extra?.let { putAll(it) }
        }
        trackEvent("click_video_player", null, eventParams)
    }

    fun trackFirstFrame(context: Context, isResumePlay: Boolean) {
        // A resumed playback reports duration 0 instead of a startup time.
        val duration = if (isResumePlay) {
            0L
        } else {
            val endTime = SystemClock.elapsedRealtime()
            endTime - (getLongOrNull("player_play_start_time") ?: SystemClock.elapsedRealtime())
        }
        val eventParam = mapOf(
            "duration" to duration,
            "coldtype" to if (DeviceIdManager.factory.getInstance(context).getCachedDeviceId() == null) 1L else 0L,
            "starttype" to if (AUIShortVideoListView.isPlayerFirstOpen) {
                // Clears the shared flag, so only the first first-frame event after it is set
                // reports starttype 1. Later events report 0.
                AUIShortVideoListView.isPlayerFirstOpen = false
                1L
            } else 0L,
        )
        trackEvent("video_first_frame", null, eventParam)
    }

    /**
     * 抽样事件 + 异常强制采样
     *
     * - 正常事件: 按 qos 采样率采样（qos=1.0 全量，0.1 抽样10%）
     * - 异常事件: 强制 100% 采样
     */
    fun trackSampledEvent(eventName: String, videoId: String?, params: Map<String, Any?>? = null) {
        // The abnormality checks read the merged params, so cached values can also make an event
        // count as abnormal.
        val fullParams = buildEventParams(videoId, params)
        // 检测是否需要强制采样（异常优先）
        val isAbnormal = when (eventName) {
            "video_quality_stall" -> getLongOrZero(fullParams, "stall_count") > 0
            "video_quality_render_fps" -> getDoubleOrZero(fullParams, "frame_drop_rate") >= 5.0
            "video_quality_audio_error" -> true
            "video_quality_av_sync" -> getLongOrZero(fullParams, "av_not_sync_count") > 0 || getDoubleOrZero(fullParams, "av_not_sync_rate") > 0
            "video_quality_ui_fps" -> getLongOrZero(fullParams, "severe_janky_count") > 0 || getDoubleOrZero(fullParams, "severe_jank_rate") >= 1.0
            "video_quality_clarity" -> fullParams["trigger"] == "auto_abr_downgrade"
            else -> false
        }
        // 读取 qos 全局采样率配置
        val perfConfig = SettingsManager.getSettings("perf_sample_ratio", PerfSampleRatioConfig())
        // The configured qos rate; for example, 0.1 means about 10% of normal events are reported.
        val sampleRate = perfConfig.qos.toFloat()
        // 做基于配置的采样决策
        val finalSampleRate = when {
            isAbnormal -> 1.0f
            else -> {
                ServiceLocator.get(AppServices::class.java)
                // Falls back to the utdid when there is no device id. Any exception turns the
                // device part of the sampling key into an empty string.
                val deviceId = runCatching {
                    DeviceIdManager.factory.getInstance(AppContextHolder.context).getDeviceId()
                        ?: DeviceIdManager.getUtdid2()
                }.getOrNull().orEmpty()
                // The sampling key joins the device id, event name, series id and video id with
                // "|". The rate is capped at 1 so a misconfigured value above 1 acts as full
                // sampling.
                val shouldSample = ReportSampler.shouldSample(
                    rate = sampleRate.coerceAtMost(1f),
                    key = listOf(
                        deviceId,
                        eventName,
                        fullParams["series_id"]?.toString().orEmpty(),
                        fullParams["video_id"]?.toString().orEmpty(),
                    ).joinToString("|")
                )
                // A normal event that is not sampled is dropped entirely, and nothing is reported.
                if (!shouldSample) return
                sampleRate.coerceAtMost(1f)
            }
        }
        // 添加采样标记
        fullParams["is_sampled"] = finalSampleRate < 1.0f
        fullParams["sample_rate"] = finalSampleRate
        ReportUtil.report(eventName, fullParams)
    }
}
