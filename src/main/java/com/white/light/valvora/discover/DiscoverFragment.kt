/*
 * Builds and drives the Discover tab: a two-column staggered feed of paged drama cards, framed by
 * an activity banner, recommendation modules and a load-more footer, plus a search bar and VIP and
 * task-center icons in the header. The presenter pushes two streams into the fragment: a
 * PagingData flow that goes to FeedAdapter, and a module list that becomes a fresh ConcatAdapter
 * on each emission. A skeleton adapter with touch blocked stays in place until the paging
 * load-state collector sees a finished refresh with rows to show. Only then does it swap in the
 * concat list, enable pull-to-refresh and start exposure tracking. Icon visibility depends on the
 * login wallet, an A/B flag, cached paywall products and an incentive request, and handleIcon
 * reconciles them after each of these changes.
 */
package com.white.light.valvora.discover

import app.login.impl.LoginService
import app.paywall.ads.AdSdkBridge
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.log.Logger3
import app.service.ApiService
import services.FirstRechargePendantService
import locator.ServiceLocator
import debounce.ClickDebounce
import com.airbnb.lottie.LottieAnimationView
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.popkon.commonui.refreshlayout.CommonRefreshLayout
import com.white.light.valvora.discover.data.Feed
import com.white.light.valvora.discover.data.FeedItem
import com.white.light.valvora.discover.data.IncentiveApi
import com.white.light.valvora.discover.data.PrefetchConfig
import com.white.light.valvora.discover.ui.ActivityBannerAdapter
import com.white.light.valvora.discover.ui.FeedAdapter
import com.white.light.valvora.discover.ui.FeedSkeletonAdapter
import com.white.light.valvora.discover.ui.LoadMoreAdapter
import com.white.light.valvora.discover.ui.RecommendAdapter
import com.white.light.valvora.discover.ui.SectionHeaderAdapter
import com.white.light.valvora.discover.ui.StaggeredSpacingDecoration
import com.white.light.valvora.image.FrescoLoader
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.service.ImageInfo
import com.white.light.valvora.skeleton.BaseTabFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import ui.discover.DiscoverPresenter
import ui.discover.DiscoverPresenterImpl
import ui.discover.DiscoverView
import ui.discover.PopupClickListener
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lifecyclescope.LifecycleScope
import logging.ErrorLogger
import app.report.ReportUtil
import app.deeplink.ActivityNavigator
import app.deeplink.TaskCenterLinks
import form.SearchQueryState
import editmode.EditModeController
import editmode.EditModeFactory
import ui.removeEmptyView
import ui.showEmptyView
import util.DensityUtil
import util.hide
import util.show

/**
 * Every lateinit view and adapter field is assigned in initViews, so nothing that reads them may
 * run before it: refreshPaging, handleIcon, the event-bus callbacks and the presenter's bind
 * calls.
 */
class DiscoverFragment : BaseTabFragment<DiscoverPresenter, DiscoverView>(), DiscoverView, FragmentVisibilityListener {
    // region 字段、常量、接口
    private lateinit var ivLoading: LottieAnimationView
    private lateinit var refreshLayout: CommonRefreshLayout
    private lateinit var adapter: FeedAdapter
    private lateinit var footer: LoadMoreAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * The skeleton list holds only placeholder cards and is created on first use, when initViews
     * attaches it to the recycler.
     */
    private val skeletonConcatAdapterLazy = lazy {
        ConcatAdapter(FeedSkeletonAdapter())
    }
    /**
     * The API service is looked up once on first access; it may resolve to null, which is why
     * every caller goes through a safe call.
     */
    private val activityServiceLazy = lazy {
        ServiceLocator.get(ApiService::class.java)
    }
    private val activityService by activityServiceLazy
    /**
     * The banner adapter is one instance that is reused by every concat list buildConcatAdapter
     * creates, so its current banner survives module rebuilds.
     */
    private val activityBannerAdapterLazy = lazy {
        ActivityBannerAdapter { imageInfo ->
            onActivityBannerClicked(imageInfo)
        }
    }
    private val activityBannerAdapter by activityBannerAdapterLazy
    private val skeletonConcatAdapter by skeletonConcatAdapterLazy
    /**
     * Exposure tracker for the feed recycler, created in initViews; it is nullable because it is
     * only reached through safe calls.
     */
    private var mTracker: EditModeController? = null
    private lateinit var ivTaskCenter: LottieAnimationView
    private lateinit var ivIcon: ImageView
    private lateinit var imageTaskCenter: ImageView
    private lateinit var clVipSubscribe: ConstraintLayout
    private lateinit var tvVipDiscount: TextView
    private lateinit var imageSearch: ImageView
    private lateinit var textSearch: TextView
    private lateinit var searchView: RelativeLayout
    /**
     * The list that replaces the skeleton once the first page is ready. It starts as an empty
     * ConcatAdapter and is replaced by updateModules whenever a non-empty module list arrives.
     */
    private var currentConcatAdapter: ConcatAdapter? = null

    companion object {
        private const val TAG = "DiscoverFragment"

        /** The search button's tap (PopupClickListener kind 0): reported, then the search page opens. */
        fun openSearchFromButton(fragment: DiscoverFragment, v: View) {
            // The report carries type "button" and search source "button", matching the magnifier
            // icon; the text cell's handler sends "cell" instead. The source is set before
            // navigation.
            val currentTab = fragment.tabName()
            val map = mutableMapOf<String, Any?>()
            map["tab_name"] = currentTab
            map["type"] = "button"
            ReportUtil.report("click_search_bar", map)
            SearchQueryState.source = "button"
            ActivityNavigator.open(fragment.requireActivity(), "valvora://search2/search")
        }

        /** The activity banner's tap (PaywallFlagCallback's Discover branch). */
        fun onBannerClick(fragment: DiscoverFragment, imageInfo: ImageInfo) = fragment.onActivityBannerClicked(imageInfo)
    }
    // endregion 字段、常量、接口

    // region Fragment 生命周期
    @SuppressLint("ClickableViewAccessibility")
    override fun initViews(view: View) {
        // One show_search_bar report goes out per search entry: "cell" for the text field and
        // "button" for the icon. onFragmentVisible sends the same pair again.
        val currentTab = tabName()
        val map = mutableMapOf<String, Any?>()
        map["tab_name"] = currentTab
        map["type"] = "cell"
        ReportUtil.report("show_search_bar", map)
        val currentTab2 = tabName()
        val map2 = mutableMapOf<String, Any?>()
        map2["tab_name"] = currentTab2
        map2["type"] = "button"
        ReportUtil.report("show_search_bar", map2)
        this.ivLoading = view.findViewById<LottieAnimationView>(com.white.light.valvora.discover.R.id.ivLoading)
        val rvFeed = view.findViewById<RecyclerView>(com.white.light.valvora.discover.R.id.rvFeed)
        this.recyclerView = rvFeed
        rvFeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is RecyclerView's idle state, so the pendant and ball logic runs only
                // when a drag or fling starts. Both dragging and settling pass this check.
                if (newState == 0) {
                    return
                }
                val activity = activity ?: return
                // The first-recharge pendant is requested for the Home scene with a supplier
                // returning null and default options; the activity ball is then collapsed, but
                // only while the fragment is still attached to an activity.
                ServiceLocator.get(FirstRechargePendantService::class.java)?.let { pendantService ->
                    pendantService.showPendant(activity, FirstRechargePendantService.Scene.Home, { null }, FirstRechargePendantService.Options())
                }
                activityService?.collapseBall(activity)
            }
        })

        val refreshLayout: CommonRefreshLayout = view.findViewById<CommonRefreshLayout>(com.white.light.valvora.discover.R.id.refreshLayout)
        this.refreshLayout = refreshLayout
        // Pull-to-refresh reloads both the banner and the paged feed. The load-state collector
        // below ends the refresh animation once the paging refresh is no longer loading.
        refreshLayout.onRefresh {
            requestActivityBannerData()
            adapter.refresh()
        }

        // All three events are tied to the view lifecycle scope and recompute the VIP entrance;
        // login changes matter because VIP status is read from the logged-in user's wallet.
        EventBus.instance.subscribe(viewLifecycleOwner.lifecycleScope, EventType.REFRESH_DISCOVER_VIP_DISCOUNT) {
            updateVipSubscribeVisibility()
        }
        EventBus.instance.subscribe(viewLifecycleOwner.lifecycleScope, EventType.REFRESH_DISCOVER_VIP_ENTRANCE) {
            updateVipSubscribeVisibility()
        }
        EventBus.instance.subscribe(
            viewLifecycleOwner.lifecycleScope,
            EventType.LOGIN_STATE_CHANGED
        ) {
            updateVipSubscribeVisibility()
        }
        this.searchView = view.findViewById<RelativeLayout>(com.white.light.valvora.discover.R.id.searchView)
        // Exposure callbacks map the tracked row to a feed item; the tracker counts the rows of the
        // whole concat list, so the feed's own index is the card holder's binding position, and
        // rows that are not feed cards give no item, which exposure ignores.
        this.mTracker = EditModeFactory.create(rvFeed) { index, itemView ->
            val feedIndex = (rvFeed.getChildViewHolder(itemView) as? FeedAdapter.FeedVH)?.bindingAdapterPosition ?: -1
            exposure(
                adapter.getItemAtPos(feedIndex),
                feedIndex
            )
        }

        val ivTaskCenter: LottieAnimationView =
            view.findViewById<LottieAnimationView>(com.white.light.valvora.discover.R.id.ivTaskCenter)
        this.ivTaskCenter = ivTaskCenter
        this.imageSearch = view.findViewById<ImageView>(com.white.light.valvora.discover.R.id.imageSearch)
        // PopupClickListener with kind 0 routes the tap to openSearchFromButton in the companion.
        imageSearch.setOnClickListener(PopupClickListener(this, 0))

        val imageTaskCenter: ImageView =
            view.findViewById<ImageView>(com.white.light.valvora.discover.R.id.ivTaskCenter)
        this.imageTaskCenter = imageTaskCenter
        // The tap is reported as task_center, then the task-center deep link built for the "home"
        // entry is opened.
        imageTaskCenter.setOnClickListener {
            ReportClickIcon("task_center")
            val taskCenterLink = TaskCenterLinks.buildTaskCenterLink("home")
            ActivityNavigator.open(requireActivity(), taskCenterLink)
        }
        val clVipSubscribe: ConstraintLayout =
            view.findViewById<ConstraintLayout>(com.white.light.valvora.discover.R.id.clVipSubscribe)
        this.clVipSubscribe = clVipSubscribe
        this.tvVipDiscount = view.findViewById<TextView>(com.white.light.valvora.discover.R.id.tvVipDiscount)
        // VIP status is read at tap time, not at bind time, so the web page always gets the
        // current flag. A missing login service or user counts as non-VIP.
        clVipSubscribe.setOnClickListener {
            val loginService: LoginService? = ServiceLocator.get(LoginService::class.java)
            val isVip: Boolean = loginService?.getUserInfo()?.wallet?.isVip ?: false
            ReportClickIcon("vip_icon")
            val link = "https://vip.example/vip?_isVip=$isVip&_from=vip_icon"
            // The VIP page address is passed as an encoded "url" query parameter of the in-app
            // webview link, with the native navigation bar hidden.
            val url = Uri.parse("valvora://webview")
                .buildUpon()
                .appendQueryParameter("url", link)
                .appendQueryParameter("hideNavBar", "true")
                .build()
                .toString()
            ActivityNavigator.open(requireActivity(), url)
        }
        // This runs before ivIcon is assigned, but updateVipSubscribeVisibility only touches the
        // VIP views and the discount badge, so that order is fine.
        updateVipSubscribeVisibility()
        val ivIcon: ImageView = view.findViewById<ImageView>(com.white.light.valvora.discover.R.id.ivIcon)
        this.ivIcon = ivIcon
        val textSearch: TextView = view.findViewById<TextView>(com.white.light.valvora.discover.R.id.textSearch)
        this.textSearch = textSearch
        textSearch.setOnClickListener {
            val currentTab = tabName()
            val map = mutableMapOf<String, Any?>()
            map["tab_name"] = currentTab
            map["type"] = "cell"
            ReportUtil.report("click_search_bar", map)
            SearchQueryState.source = "cell"
            ActivityNavigator.open(requireActivity(), "valvora://search2/search")
        }
        val feedAdapter = FeedAdapter()
        this.adapter = feedAdapter
        feedAdapter.onItemClick = { item, position, itemView ->
            // 800ms 内的重复点击不响应
            val now = SystemClock.elapsedRealtime()
            val isFastClick = now - ClickDebounce.lastClickTime < 800L
            if (!isFastClick) {
                // ClickDebounce.lastClickTime is shared with the recommendation cards, and it
                // moves only on accepted taps. Example: accepted at 1000 ms, a tap at 1500 ms on
                // any card is dropped (500 < 800), and one at 1900 ms is accepted (900).
                ClickDebounce.lastClickTime = now
                presenter.navigateToDetail(
                    requireActivity(),
                    item.dramaId,
                    item.title,
                    "trending",
                    position,
                    itemView
                )
                val map = mapOf<String, Any?>(
                    "tab_name" to ReportUtil.getAttribute("current_tab_name"),
                    "module_name" to "trending",
                    "module_rank" to 1,
                    "click_to" to "video"
                )
                ReportUtil.report("click_module", map)
            }
        }
        // The footer's retry action re-requests the failed page through the paging adapter.
        val loadMoreAdapter = LoadMoreAdapter { adapter.retry() }
        this.footer = loadMoreAdapter
        // This concat starts empty, since an empty module list yields an adapter with no rows. The
        // skeleton therefore stays until updateModules supplies real modules.
        this.currentConcatAdapter = buildConcatAdapter(emptyList(), adapter, loadMoreAdapter)
        // Until the first real page is shown, the recycler displays the skeleton, swallows every
        // touch and has pull-to-refresh disabled.
        recyclerView.setAdapter(skeletonConcatAdapter)
        recyclerView.setOnTouchListener { _, _ -> true }
        refreshLayout.setEnableRefresh(false)
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE the grid never rebalances its columns by itself;
        // scrollBannerToTop resets span assignments explicitly for that reason.
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView.setLayoutManager(staggeredGridLayoutManager)
        rvFeed.addItemDecoration(
            StaggeredSpacingDecoration(
                DensityUtil.dp(12).toInt()
            )
        )
        // The empty listener consumes taps on the loading overlay so they do not reach the views
        // beneath it.
        requireView().findViewById<View>(com.white.light.valvora.discover.R.id.loadingOverlay).setOnClickListener { }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest re-runs this block on every combined load-state change, appends
            // included. The success branch can therefore repeat its reports each time the refresh
            // state reads NotLoading with rows present.
            adapter.loadStateFlow.collectLatest { states ->
                if ((states.refresh is LoadState.NotLoading).let { refreshDone ->
                        if (refreshDone) {
                            // The count comes from the whole concat list, not from the feed alone.
                            // With modules present it is above zero even while the paged feed is
                            // empty.
                            val count = currentConcatAdapter?.itemCount ?: 0
                            count > 0
                        } else {
                            false
                        }
                    }
                ) {
                    // The success path swaps in the real list, publishes the skeleton-dismiss
                    // event, unblocks touches, enables refresh, clears any empty view and stops
                    // the refresh spinner. It then starts tracking and reports what is on screen.
                    currentConcatAdapter?.let { nonNullAdapter ->
                        if (rvFeed.adapter != nonNullAdapter) {
                            rvFeed.adapter = nonNullAdapter
                        }
                    }
                    EventBus.instance.publish(EventType.DISCOVER_SKELETON_DISMISS, EmptyEvent)
                    recyclerView.setOnTouchListener(null as View.OnTouchListener?)
                    refreshLayout.setEnableRefresh(true)
                    this@DiscoverFragment.removeEmptyView()
                    refreshLayout.finishRefresh()
                    mTracker?.startTracking()
                    mTracker?.reportExposure()
                    val map = mapOf<String, Any?>(
                        "tab_name" to ReportUtil.getAttribute("current_tab_name"),
                        "module_name" to "trending",
                        "module_rank" to 1
                    )
                    ReportUtil.report("show_module", map)
                    return@collectLatest
                }
                val refreshState = states.refresh
                // A refresh that failed, or finished with no rows, still stops the spinner. The
                // empty view with its retry appears only when the concat list has zero rows; an
                // error while rows exist leaves the current list on screen.
                if (refreshState !is LoadState.Loading) {
                    if (refreshState is LoadState.Error) {
                        val throwable = refreshState.error
                        ErrorLogger.logError("Paging refresh error: ", throwable.message, "DiscoverFragment")
                    }
                    refreshLayout.finishRefresh()
                    currentConcatAdapter?.itemCount
                    val concat = currentConcatAdapter
                    if (concat != null && concat.itemCount < 1) {
                        val emptyRoot: ViewGroup = view.findViewById<ViewGroup>(com.white.light.valvora.discover.R.id.includeEmpty)
                        this@DiscoverFragment.showEmptyView(
                            emptyRoot,
                            1
                        ) {
                            // Retry runs the full loadData path: a new presenter feed load plus
                            // another banner observer.
                            loadData()
                        }
                    }
                }
            }
        }
        // This first call sees the task icon still at its layout visibility; getIncentiveVisible's
        // callbacks recompute the icon once the request answers.
        handleIcon()
    }

    override fun loadData() {
        // The feed load comes back through bindViewData and bindModulesInOrder. The banner
        // observer re-reads slot 2, the same slot that requestActivityBannerData fetches and
        // onActivityBannerClicked uses.
        presenter.loadFeed()
        val activityService = activityService
        if (activityService != null) {
            activityService.observeActivityBanner(this) {
                updateActivityBannerIfNeed(this.activityService?.getImageInfo(2))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the Lottie task-center animation and the exposure tracker along with the view,
        // since both were started for this view.
        ivTaskCenter.cancelAnimation()
        mTracker?.stopTracking()
    }

    override fun onFragmentInvisible() {
        Logger3.info("DiscoverFragment", "onFragmentInvisible")
    }

    /**
     * Each time the tab becomes visible, the same pair of search-bar show events as in initViews
     * is reported again.
     */
    override fun onFragmentVisible() {
        Logger3.info("DiscoverFragment", "onFragmentVisible")
        val currentTab = tabName()
        val map = mutableMapOf<String, Any?>()
        map["tab_name"] = currentTab
        map["type"] = "cell"
        ReportUtil.report("show_search_bar", map)
        val currentTab2 = tabName()
        val map2 = mutableMapOf<String, Any?>()
        map2["tab_name"] = currentTab2
        map2["type"] = "button"
        ReportUtil.report("show_search_bar", map2)
    }

    override fun onResume() {
        super.onResume()
        // VIP status or the A/B flag may have changed while the tab was away, so the entrance is
        // recomputed on every resume.
        updateVipSubscribeVisibility()
        Logger3.info("DiscoverFragment", "onResume")
    }

    override fun createPresenter(): DiscoverPresenter {
        return DiscoverPresenterImpl()
    }

    override fun tabName(): String {
        return "discover"
    }

    override fun getLayoutResId(): Int {
        return com.white.light.valvora.discover.R.layout.fragment_discover
    }

    override fun applyPrefetchConfig(config: PrefetchConfig) {
        // Each call attaches one more listener. The listener prefetches covers when scrolling
        // stops, so images just below the viewport are ready before the next drag.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                rv: RecyclerView,
                scrollState: Int
            ) {
                super.onScrollStateChanged(rv, scrollState)
                if (scrollState != 0) {
                    return
                }
                val staggeredLayoutManager = rv.layoutManager as? StaggeredGridLayoutManager ?: return
                // The size and indexes used here are those of the paged feed alone; the concat
                // positions are converted through the card holder's binding position below.
                val listSize = this@DiscoverFragment.adapter.itemCount
                if (listSize <= 0) {
                    return
                }
                val spanCount = staggeredLayoutManager.spanCount
                val spanIndices = IntArray(spanCount)
                val lastVisibleItemPositions = staggeredLayoutManager.findLastVisibleItemPositions(spanIndices)
                val lastVisibleIndex = lastVisibleItemPositions.maxOrNull() ?: return
                // The positions count the rows of the whole concat list; the feed's own index of the
                // last visible card is its holder's binding position (no card, no prefetch).
                val lastFeedIndex = (rv.findViewHolderForAdapterPosition(lastVisibleIndex) as? FeedAdapter.FeedVH)?.bindingAdapterPosition ?: return
                // 预取最后一个可见封面之后的封面
                val firstPrefetchIndex = max(0, lastFeedIndex + 1)
                // Example: imagePreloadCount 6, last visible feed index 9, 12 loaded items: the
                // range is 10 until min(12, 16) = 12, so items 10 and 11 are prefetched. If card
                // 11 is last, the range is 12 until 12 and nothing happens.
                val lastPrefetchIndexExclusive = min(listSize, firstPrefetchIndex + config.imagePreloadCount)
                if (firstPrefetchIndex >= lastPrefetchIndexExclusive) {
                    return
                }
                var idx = firstPrefetchIndex
                while (idx < lastPrefetchIndexExclusive) {
                    // peek reads a loaded item without making Paging load more, so a prefetch
                    // never extends the list by itself. Covers already held in memory are skipped.
                    val item = this@DiscoverFragment.adapter.peek(idx)
                    if (item != null) {
                        val imageUrl = item.coverUrl
                        if (!FrescoLoader.isInMemoryCache(imageUrl)) {
                            FrescoLoader.prefetch(item.coverUrl, null, null, "discover_feed_perfetch", idx)
                        }
                    }
                    idx++
                }
            }
        })
    }
    // endregion Fragment 生命周期

    // region 数据与绑定
    override fun bindViewData(pagingData: Flow<PagingData<FeedItem>>) {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops the submission of an older PagingData when a newer one arrives.
            // submitData suspends for as long as that generation is active.
            pagingData.collectLatest { data ->
                adapter.submitData(data)
            }
        }
        // Each new feed binding also re-requests the task-center incentive flag and re-evaluates
        // the header icon.
        getIncentiveVisible()
        handleIcon()
    }

    override fun bindModulesInOrder(moduleFlow: Flow<List<Feed>>) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emission rebuilds the whole concat list, including fresh recommendation
            // adapters, through updateModules.
            moduleFlow.collectLatest { result ->
                updateModules(result)
            }
        }
    }

    fun getViewContext(): Context {
        // requireContext throws when the fragment is not attached, so this is only safe to call
        // while the fragment is attached.
        return requireContext()
    }
    // endregion 数据与绑定

    // region VIP
    private fun updateVipSubscribeVisibility() {
        // A missing login service, user or wallet counts as non-VIP, because the comparison is
        // with true.
        val isVip = ServiceLocator.get(LoginService::class.java)
            ?.getUserInfo()
            ?.wallet
            ?.isVip == true
        // The entrance shows only when the experiment flag is on (read through the A/B config
        // API); it is hidden for VIP users or when the flag is off or absent.
        val showEntrance = AbTestManager.getBoolean("home_membership_entrance", true)
        if (isVip || !showEntrance) {
            clVipSubscribe.hide()
            return
        }
        clVipSubscribe.show()
        // The show_icon report is sent on every call that ends with the entrance shown, including
        // each resume and each event-bus refresh.
        ReportShowIcon("vip_icon")
        // The badge is refreshed only when the entrance shows; when it is hidden, the badge keeps
        // its last state inside the hidden container.
        updateVipDiscountBadge()
    }

    private fun updateVipDiscountBadge() {
        val cache = PaywallRepository.getCachedPaywallProducts()
        // Only the first cached subscription with an offer is used. No cache, no such
        // subscription, or a price of zero or less all hide the badge.
        val subscription = cache
            ?.filterIsInstance<PaywallProductInfo.Subscription>()
            ?.firstOrNull { it.hasOffer() }
        val discountText = if (subscription == null) {
            null
        } else {
            val priceMicros = subscription.storePrice.amountMicros
            if (priceMicros <= 0L) {
                null
            } else {
                "-".plus(subscription.getDiscountPercent())
            }
        }
        // The badge text is the discount percent prefixed with a minus sign. Null or blank text
        // hides the badge instead of showing an empty pill.
        if (discountText.isNullOrBlank()) {
            tvVipDiscount.hide()
            return
        }
        tvVipDiscount.show()
        tvVipDiscount.setText(discountText)
    }
    // endregion VIP

    // region UI 交互
    private fun onActivityBannerClicked(imageInfo: ImageInfo) {
        // The banner's own ImageInfo is not used; the tap is handed to the API service for slot 2,
        // the same slot the banner was loaded from.
        val service = ServiceLocator.get(ApiService::class.java)
        service?.onItemClick(requireActivity(), 2)
    }

    /**
     * click_icon and show_icon reports share one shape: the current tab attribute plus the icon
     * name.
     */
    private fun ReportClickIcon(icon: String) {
        val map = mutableMapOf<String, Any?>()
        map["tab_name"] = ReportUtil.getAttribute("current_tab_name")
        map["icon_name"] = icon
        ReportUtil.report("click_icon", map)
    }

    private fun ReportShowIcon(icon: String) {
        val map = mutableMapOf<String, Any?>()
        map["tab_name"] = ReportUtil.getAttribute("current_tab_name")
        map["icon_name"] = icon
        ReportUtil.report("show_icon", map)
    }

    private fun exposure(feedItem: FeedItem?, pos: Int) {
        // Null items, such as rows that are not feed cards, produce no report.
        feedItem ?: return
        val logTag = "DiscoverFragment"
        val logMessage = "alex---DiscoverFragment---exposure---${feedItem.title}---position: ${pos + 1}"
        Logger3.info(logTag, logMessage)
        val params = HashMap<String, Any>()
        params["series_id"] = feedItem.dramaId
        params["tab_name"] = "discover"
        params["module_name"] = "trending"
        // Rank is one-based: the card at feed index 0 is reported as rank 1.
        params["rank"] = pos + 1
        params["distribution_style"] = "n*2"
        ServiceLocator.get(AdSdkBridge::class.java)?.onEvent(
            "show_video",
            "",
            params
        )
    }

    private fun handleIcon() {
        // Visibility 0 is View.VISIBLE. The extra ivIcon is hidden only when the VIP entrance is
        // visible and one of the two task-center views is visible. Example: VIP shown and the
        // Lottie icon gone but the image visible gives taskVisible true, so ivIcon is hidden. Any
        // other mix shows it.
        val vipVisible = clVipSubscribe.visibility == 0
        val taskVisible = if (ivTaskCenter.visibility != 0) {
            imageTaskCenter.visibility == 0
        } else {
            true
        }
        if (vipVisible && taskVisible) {
            ivIcon.hide()
            return
        }

        ivIcon.show()
        return
    }
    // endregion UI 交互

    // region 网络请求
    private fun getIncentiveVisible() {
        try {
            val lifecycleScope = LifecycleScope.from(lifecycle)
            // The incentive request is bound to this fragment's lifecycle. Every outcome ends in
            // handleIcon so the header icons stay consistent.
            NetworkRxUtils.observeResult(NetworkRxUtils.toSafeSingleAlt(IncentiveApi.getIncentiveVisible()), lifecycleScope, { response ->
                // The request answers the whole ApiResponse; its data is the incentive result.
                val incentiveResult = response?.data
                Logger3.log("DiscoverFragment",
                    12,
                    "getIncentiveVisible onSuccess,incentiveVisible=" + incentiveResult?.incentiveVisible,
                    false)
                // Only the value 1 shows and animates the task center; any other value, or a
                // missing result, hides it.
                if (incentiveResult != null && incentiveResult.incentiveVisible == 1) {
                    ivTaskCenter.setVisibility(View.VISIBLE)
                    ivTaskCenter.playAnimation()
                    ReportShowIcon("task_center")
                } else {
                    ivTaskCenter.setVisibility(View.GONE)
                    ivTaskCenter.clearAnimation()
                }
                handleIcon()
            }, { exception, code ->
                Logger3.log("DiscoverFragment", 12, "getIncentiveVisible error,code=" + code, false)
                ivTaskCenter.setVisibility(View.GONE)
                handleIcon()
            }, { exception ->
                Logger3.log("DiscoverFragment", 12, "getIncentiveVisible error,onUnAuthenticated Throwable", false)
                ivTaskCenter.setVisibility(View.GONE)
                handleIcon()
            })
        } catch (t:Throwable) {
            Logger3.log("DiscoverFragment",
                12,
                "getIncentiveVisible error, Throwable e=" + t.message,
                false)
            ivTaskCenter.setVisibility(View.GONE)
            handleIcon()
        }
    }

    private fun updateActivityBannerIfNeed(activityBanner: ImageInfo?) {
        // This is read before the update. canScrollVertically(-1) is false only when the list is
        // at its very top.
        val canScroll: Boolean = recyclerView.canScrollVertically(-1)
        val updateResult: ActivityBannerAdapter.UpdateResult = activityBannerAdapter.updateItem(activityBanner)
        // The list auto-scrolls only when a banner was newly inserted while the user was at the
        // top, so that the new row is revealed; updates, removals and scrolled lists are left as
        // they are.
        if (canScroll || updateResult != ActivityBannerAdapter.UpdateResult.Inserted) {
            return
        }
        ensureBannerVisibleAtTop()
    }

    private fun requestActivityBannerData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed fetch becomes null and is still passed to the banner adapter.
            val activityBanner = runCatching {
                activityService?.fetchImageInfo(2)
            }.getOrNull()
            updateActivityBannerIfNeed(activityBanner)
        }
    }
    // endregion 网络请求

    // region 工具类
    private fun scrollBannerToTop() {
        val recyclerView = recyclerView
        val layoutManager = recyclerView.layoutManager
        val staggeredLayoutManager = layoutManager as? StaggeredGridLayoutManager ?: return
        // Clearing the cached span assignments makes the grid re-place rows from position 0 after
        // the banner is inserted; the layout does not do this itself under GAP_HANDLING_NONE.
        staggeredLayoutManager.invalidateSpanAssignments()
        staggeredLayoutManager.scrollToPositionWithOffset(0, 0)
    }

    private fun ensureBannerVisibleAtTop() {
        // Posting defers the scroll until after the current layout pass has added the banner row.
        recyclerView.post(Runnable {
            scrollBannerToTop()
        })
    }

    fun refreshPaging() {
        // Reloads only the paged feed; unlike pull-to-refresh, it does not re-request the banner.
        adapter.refresh()
    }

    /**
     * The rows come in this order: banner, then each module in list order. The first type-1 module
     * adds a section header and the feed with its load footer; later type-1 modules add nothing.
     * Every other type adds a recommendation row. Example: types [2, 1, 3, 1] give banner,
     * recommend, header, feed+footer, recommend.
     */
    private fun buildConcatAdapter(feeds: List<Feed>, feedAdapter: FeedAdapter, footerAdapter: LoadMoreAdapter): ConcatAdapter {
        val adapters = ArrayList<RecyclerView.Adapter<*>>()
        val hotTitle = getString(com.white.light.valvora.discover.R.string.discover_hot_label)
        if (feeds.isEmpty()) {
            // No modules means no rows at all: not even the banner or the feed is included, so the
            // concat count stays 0.
            return ConcatAdapter(adapters)
        }
        adapters.add(activityBannerAdapter)
        var sectionInserted = false
        for (index in 0 until feeds.size) {
            val feedModel = feeds[index]
            if (feedModel.type == 1) {

                if (!sectionInserted) {
                    adapters.add(
                        SectionHeaderAdapter(
                            when {
                                // A missing or blank module name falls back to the localized hot
                                // label.
                                feedModel.name.isNullOrBlank() -> hotTitle
                                else -> feedModel.name
                            }
                        )
                    )
                    // The feed and its footer are combined in one adapter, so the footer always
                    // sits directly under the paged cards.
                    val footerWrapper = feedAdapter.withLoadStateFooter(footerAdapter)
                    adapters.add(footerWrapper)
                    sectionInserted = true
                }
            } else {
                val adapter = RecommendAdapter(feedModel.name).apply {
                    updateFeed(feedModel)
                    onItemClick = { item, position, itemView ->
                        // 800ms 内的重复点击不响应
                        val now = SystemClock.elapsedRealtime()
                        val isFastClick = now - ClickDebounce.lastClickTime < 800L
                        if (!isFastClick) {
                            // This shares the same debounce timestamp as the main feed cards.
                            // Before navigating, the item's track data is stored as the
                            // home_banner_id_name_index attribute.
                            ClickDebounce.lastClickTime = now
                            item.track?.let { track ->
                                ReportUtil.putAttribute(track, "home_banner_id_name_index")
                            }
                            presenter.navigateToDetail(
                                requireActivity(),
                                item.dramaId,
                                item.title,
                                "home_banner",
                                position,
                                itemView
                            )
                            val map = mapOf<String, Any?>(
                                "tab_name" to ReportUtil.getAttribute("current_tab_name"),
                                "module_name" to "home_banner",
                                "module_rank" to 1,
                                "click_to" to "video"
                            )
                            ReportUtil.report("click_module", map)
                        }
                    }
                }
                if (feedModel.type == 2) {
                    // Exposure for type-2 modules is reported for all their dramas when the list
                    // is built, not when they scroll into view, so each module rebuild reports
                    // them again.
                    feedModel.dramas.forEachIndexed { idx, item ->
                        exposureReco(item, idx)
                    }
                }
                adapters.add(adapter)
            }
        }
        return ConcatAdapter(adapters)
    }

    private fun updateModules(modules: List<Feed>?) {
        // Null or empty module lists are ignored, so the current list, or the skeleton, stays in
        // place.
        if (modules == null || modules.isEmpty()) {
            return
        }
        val feedAdapter = adapter
        val footerAdapter = footer
        val concat = buildConcatAdapter(modules, feedAdapter, footerAdapter)
        currentConcatAdapter = concat
        // A newly built adapter is always a different instance, so this swap replaces the skeleton
        // or the previous list at once. Touch and refresh stay blocked until the load-state
        // collector's success branch runs.
        if (recyclerView.adapter != concat) {
            recyclerView.adapter = concat
        }
    }

    private fun exposureReco(feedItem: FeedItem?, pos: Int) {
        feedItem ?: return
        val logTag = "DiscoverFragment"
        val logMessage = "alex---DiscoverFragment---exposure---${feedItem.title}---position: ${pos + 1}"
        Logger3.info(logTag, logMessage)
        val params = HashMap<String, Any>()
        params["series_id"] = feedItem.dramaId
        params["tab_name"] = "discover"
        params["module_name"] = "home_banner"
        params["rank"] = pos + 1
        params["module_category"] = "distribution"
        params["distribution_style"] = "3*3"
        // The item's track entries are merged last, so any of them with the same keys replace the
        // fixed values set above.
        feedItem.track?.let { params.putAll(it) }
        ServiceLocator.get(AdSdkBridge::class.java)?.onEvent(
            "show_video",
            "",
            params
        )
    }
    // endregion 工具类
}
