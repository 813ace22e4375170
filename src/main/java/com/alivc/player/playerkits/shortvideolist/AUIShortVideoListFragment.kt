/*
 * Hosts the short-video list view and feeds it from a view model shared with the activity.
 * Creating the view shows a loading overlay. Observers clear it when drama info, recommendations
 * or an error arrive, and then fill the list or show an empty view. Lifecycle callbacks start or
 * pause playback on the current item, keep playing while in picture-in-picture, and publish
 * whether picture-in-picture is allowed. A back-press callback closes open panels and the
 * recommend dialog before normal back navigation runs.
 */
package com.alivc.player.playerkits.shortvideolist

import toast.ToastUtil
import app.deeplink.DeepLinkTemplate
import app.launch.AppStartTimer
import app.log.TimeTracker
import app.player.analytics.PlayerAnalytics
import androidx.activity.OnBackPressedCallback
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.alivc.player.playerkits.shortvideolist.pip.PipHelper
import com.alivc.player.playerkits.shortvideolist.viewmodel.AUIShortVideoListViewModel
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.recommend.PlayerRecommendDialog
import player.video.PlayerKVStore
import ui.removeEmptyView
import ui.removeLoadingView
import ui.showEmptyView
import ui.showLoadingView
import com.white.light.valvora.R

class AUIShortVideoListFragment : Fragment() {
    

    /**
     * Scoped to the hosting activity, so this fragment observes the same instance that other
     * activity-scoped lookups in that activity receive.
     */
    private val viewModel: AUIShortVideoListViewModel by viewModels({ requireActivity() })

    /**
     * Assigned in initView during onCreateView; isPlaying and isCurrentVideoLocked check
     * isInitialized so they can be called before the view exists.
     */
    private lateinit var mShortVideoListView: AUIShortVideoListView

    /**
     * True only when the tagged dialog's window is showing and the fragment is added and not being
     * removed, so a dialog that is dismissed but still attached counts as not showing.
     */
    private fun isRecommendDialogShowing(): Boolean {
        val dialog = activity?.supportFragmentManager
            ?.findFragmentByTag("PlayerRecommendDialog") as? PlayerRecommendDialog
        return dialog?.dialog?.isShowing == true && dialog.isAdded && !dialog.isRemoving
    }

    /**
     * Both overlays are cleared before the null check, so drama info without chapters leaves a
     * bare list; a missing chapter_id argument is passed on as null.
     */
    private fun addChapterSources(info: com.white.light.valvora.player.data.DramaBasicInfo) {
        removeLoadingView()
        removeEmptyView()
        val chapters = info.chapters ?: return
        val chapterId = arguments?.getString("chapter_id")
        mShortVideoListView.addSources(chapters, chapterId)
    }

    private fun appendMoreDramaList(dramaList: List<com.white.light.valvora.player.data.DramaBasicInfo>) {
        mShortVideoListView.appendMoreDrama(dramaList.toMutableList())
    }

    fun getCurrentDramaInfo(): com.white.light.valvora.player.data.DramaBasicInfo? {
        return mShortVideoListView.getCurrentDramaInfo()
    }

    fun isPlaying(): Boolean {
        if (!this::mShortVideoListView.isInitialized) return false
        // A missing current holder also reads as not playing.
        return mShortVideoListView.getCurrentPlayViewHolder()?.isPlaying() ?: false
    }

    fun isCurrentVideoLocked(): Boolean {
        if (!this::mShortVideoListView.isInitialized) return false
        return mShortVideoListView.getCurrentPlayViewHolder()?.isLockedVideo() ?: false
    }

    fun fastSeek(progress: Int) {
        mShortVideoListView.fastSeek(progress)
    }

    /**
     * With no current holder isPlaying is false, so the toggle calls start.
     */
    fun onPipTogglePlayPause() {
        if (!isPlaying()) start()
        else pause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_short_video_list, container, false)
        initView(view)
        // Runs after initView because the observers write into mShortVideoListView and remove the
        // loading overlay it shows.
        initObserver(view)
        TimeTracker.addStep("video-data-flow", "Fragment onCreateView end", null)
        AppStartTimer.record("attribution_enter_video_time_consuming")
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeEmptyView()
        removeLoadingView()
    }

    private fun initView(view: View) {
        mShortVideoListView = view.findViewById(R.id.short_video_list)
        // The overlay stays until the error observer or addChapterSources removes it.
        showLoadingView(view as ViewGroup)
    }

    private fun initObserver(view: View) {
        viewModel.mGetDramaInfoErrorState.observe(viewLifecycleOwner) { errorCode ->
            removeLoadingView()
            // Only error code 951003 gets the empty view with a discover action; every other code
            // shows a toast plus an empty view whose tap retries loading.
            if (errorCode == 951003) {
                showEmptyView(
                    view.findViewById(R.id.player_empty_container),
                    R.string.player_list_empty_title,
                    R.drawable.icon_player_check,
                    R.string.go_to_discover
                ) { onGoToDiscover(view) }
            } else {
                context?.let { ToastUtil.show(it, getString(R.string.error_text)) }
                showEmptyView(
                    view.findViewById(R.id.player_empty_container),
                    -1
                ) {
                    // The retry re-requests through the view model using the drama_id argument;
                    // without that argument it only shows a toast.
                    arguments?.getString("drama_id")?.let { dramaId ->
                        viewModel.getVideoInfoListFromArguments(dramaId)
                    } ?: context?.let {
                        ToastUtil.show(
                            it,
                            "drama Id is null"
                        )
                    }
                }
            }
        }
        viewModel.mMainDramaInfoLiveData.observe(viewLifecycleOwner) { mainDramaInfo ->
            addChapterSources(mainDramaInfo)
        }
        viewModel.endRecommendDramaInfoList.observe(viewLifecycleOwner) { endRcommendDramaInfoList ->
            appendMoreDramaList(endRcommendDramaInfoList)
        }

    }

    private fun onGoToDiscover(view: View) {

        val context = context ?: return
        // Builds the home deep link with tabName set to discover and routes it explicitly to
        // DeepLinkActivity; NEW_TASK is added because the intent is started from a plain Context.
        val uri = DeepLinkTemplate.buildUrl(
            "valvora://home",
            HashMap<String, String>().also { it["tabName"] = "discover" }).toUri()
        Intent(Intent.ACTION_VIEW, uri).apply {
            setClass(context, DeepLinkActivity::class.java)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.let {
            context.startActivity(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Before the list has data this may pass null as the current drama.
        PlayerAnalytics.setCurrentDrama(getCurrentDramaInfo())

        // 推荐弹窗展示期间不自动恢复播放
        if (!isRecommendDialogShowing()) {
            start()
        }
        activity?.let {
            // Picture-in-picture is enabled only when PipHelper allows it and the locally stored
            // switch is on; the switch defaults to true when unset.
            PipHelper.pipEnabled.postValue(PipHelper.isPipAllowed() && PlayerKVStore().getBoolean("pip_local_switch", true))
        }
    }

    /**
     * Set when the activity leaves picture-in-picture and cleared on every onPause.
     */
    var backFromPip = false

    override fun onPause() {
        super.onPause()
        backFromPip = false
        activity?.let {
            // Entering picture-in-picture also triggers onPause, so playback is kept running in
            // that mode.
            if (!it.isInPictureInPictureMode) {
                pause()
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        if (!isInPictureInPictureMode) {
            backFromPip = true
        }
        if (!this::mShortVideoListView.isInitialized) return
        mShortVideoListView.setPipUiMode(isInPictureInPictureMode)
        // Panels and the lag toast are hidden so they do not cover the small picture-in-picture
        // window.
        if (isInPictureInPictureMode) {
            this.mShortVideoListView.getCurrentPlayViewHolder()?.hideSelectionPanel(true)
            this.mShortVideoListView.getCurrentPlayViewHolder()?.hideSettingPanel(true)
            this.mShortVideoListView.getCurrentPlayViewHolder()?.hideVideoLagToast()
        }
        // 埋点
        val switchType = if (isInPictureInPictureMode) "player_to_pip" else "pip_to_player"
        PlayerAnalytics.trackEvent(
            "pip_player_switch",
            null,
            params = mapOf("switch_type" to switchType)
        )
    }


    fun pause() {
        // Both pause and start act on the item at the list's current position.
        mShortVideoListView.pause(mShortVideoListView.getVideoPosition())
    }

    fun start() {
        mShortVideoListView.start(mShortVideoListView.getVideoPosition())
    }

    fun getTotalPlayMs(): Long {
        return mShortVideoListView.getTotalPlayMs()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // is not registered twice across view recreation.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 1. 优先关闭"选集选择"弹窗
                val holder = mShortVideoListView.getCurrentPlayViewHolder()
                // Each step returns as soon as one handler consumes the press. Only when nothing
                // is closed or shown does the callback disable itself and re-dispatch, so the next
                // callback or the system default handles the press. It re-enables itself
                // afterwards to intercept later presses.
                if (holder?.hideSelectionPanelIfNeed() == true) return

                // 2. 其次关闭"设置"弹窗
                if (holder?.hideSettingPanel() == true) return

                // 3. 再尝试弹出"结尾推荐"
                if (mShortVideoListView.showRecommendDialog()) return

                // 4. 正常返回 Activity
                // 将此回调设为不可用
                isEnabled = false
                // 手动再次触发一次 onBackPressed，让系统处理后退导航
                requireActivity().onBackPressedDispatcher.onBackPressed()
                // 恢复此回调的启用状态，以便之后可以再次拦截
                isEnabled = true
            }
        })
    }
}
