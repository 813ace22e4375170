/*
 * Hosts the app's three-page home screen, a ViewPager2 tied to a TabLayout, and handles launch
 * routing and install attribution when it is created. onCreate first restores currentPosition, or
 * arms membershipPending on a fresh start, and must do so before super.onCreate. It then forwards
 * intent routes and picks one attribution path. Services come from ServiceLocator and are skipped
 * with ?. when they are not registered. The currentPosition field drives tab selection, the tab
 * content requests and the membership popup scene. The companion's launchedFromRoot is shared by
 * every instance in the process.
 */
package com.white.light.valvora

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.paywall.ads.AdSdkBridge
import app.clipboard.AttributionHolder
import app.clipboard.ClipboardReader
import app.clipboard.ColdLaunchRepeatAttribution
import app.clipboard.DeferredDeepLinkDispatcher
import app.clipboard.ClipboardAttributionCallback as FirstLaunchAttributionCallback
import app.clipboard.HotLaunchAttribution
import appcontext.AppContextHolder as AppContext
import app.deeplink.ActivityNavigator
import app.home.BackPressExitGuard
import app.home.HomeConfigCallback
import app.home.HomePresenter
import app.home.HomeView
import app.home.MembershipPendantCallback
import app.home.OneShotSubscriptionListener as OneShotSubscriptionOfferListener
import app.home.TabConfigurator
import app.home.TabPageChangeListener
import app.home.TabSelectionListener
import app.log.Logger3 as AppLog
import notification.NotificationService
import app.profile.UnlockAction
import app.report.ReportUtil
import app.service.ApiService
import app.service.DiscoverService
import services.MembershipManager as FirstRechargePendantService
import app.service.FloatingWindowService
import app.service.HistoryManager
import app.service.NewUserService
import app.home.ServiceResolver
import locator.ServiceLocator
import app.tabs.TabRequestController
import app.launch.AdSdkGate as FirstLaunchChecker
import app.launch.FirstDrawListener
import app.launch.LaunchLogger as LaunchReporter
import app.launch.AppStartTimer as TimingTracker
import com.airbnb.deeplinkdispatch.DeepLink
import com.alivc.player.playerkits.shortvideolist.pip.PipActivityHolder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.iap.paywall.PaywallPreloader
import com.white.light.valvora.skeleton.ActivityMarker
import com.white.light.valvora.skeleton.BaseMvpActivity
import com.white.light.valvora.skeleton.MvpPresenter as BasePresenter
import com.white.light.valvora.skeleton.BaseTabFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import com.white.light.valvora.webview.WebViewUserAgentUtil
import eventbus.EventBus
import eventbus.EventScopes
import eventbus.EventType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

@DeepLink("valvora://main/page", "valvora://home")
class MainActivity : BaseMvpActivity<BasePresenter<HomeView>, HomeView>(), HomeView, ActivityMarker {
    /**
     * Companion fields outlive any single activity instance. Once launchedFromRoot is set true by
     * the login-state handler, later fresh creations in the same process get membershipPending =
     * false.
     */
    companion object {
        var launchedFromRoot = false
        @JvmField var flag = false
    }

    override fun immersionBarEnabled(): Boolean = true

    override fun initViews() {
        // The tab_enter_type attribute is only set when the device is not flagged as new.
        if (!DeviceIdManager.getInstance(this).isNewDevice) {
            ReportUtil.putAttribute("enter_app", "tab_enter_type")
        }
        window.navigationBarColor = getColor(R.color.white)
        // Launch timing: the home screen's first draw leads to the first-vsync mark (AppStartTimer).
        window.decorView.viewTreeObserver.addOnDrawListener(FirstDrawListener(window.decorView))
        // Reading .value runs the ServiceResolver initializer once. If it yields null, the home
        // config request is skipped.
        discoverHolder.value?.getConfig(this, HomeConfigCallback(this))
        container = findViewById(R.id.container)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        // ViewPager2 does not save its own state. The selected page comes back through
        // currentPosition, which onSaveInstanceState writes and onCreate reads.
        viewPager.isSaveEnabled = false
        // Swiping is disabled, so pages change only through tab selection or setCurrentItem.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = PagerAdapter(supportFragmentManager, lifecycle)
        // A limit of 3 is larger than the 3 pages, so every page stays created once it has been
        // reached.
        viewPager.offscreenPageLimit = 3
        viewPager.registerOnPageChangeCallback(TabPageChangeListener(this))
        val tabSelectionListener = TabSelectionListener(this)
        val tabConfigurator = TabConfigurator(this)
        // With autoRefresh set to false, the mediator does not rebuild the tabs when the adapter
        // reports data changes. TabConfigurator sets up each tab as it is created.
        TabLayoutMediator(tabLayout, viewPager, false, tabConfigurator).attach()
        tabLayout.addOnTabSelectedListener(tabSelectionListener)

        // Clamps the restored position to the valid pages. With 3 items the range is 0..2, so a
        // saved 5 becomes 2. coerceAtLeast(0) keeps the upper bound from becoming -1 when the
        // count is 0, because coerceIn would throw on an empty range.
        val targetPos = currentPosition.coerceIn(0, ((viewPager.adapter?.itemCount ?: tabLayout.tabCount) - 1).coerceAtLeast(0))
        // Select the initial tab and style every tab accordingly
        viewPager.setCurrentItem(targetPos, false)
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.let { tab ->
                updateTabStyle(tab, i == targetPos)
            }
        }

        // Both calls are skipped when the service is not registered. The floating window is
        // attached to the container found above.
        ServiceLocator.find<NotificationService>()?.checkNotificationPermission(this, permissionManager)
        ServiceLocator.find<FloatingWindowService>()?.create(this, container)
    }

    override fun createPresenter(): BasePresenter<HomeView> = HomePresenter()

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the create call in initViews.
        ServiceLocator.find<FloatingWindowService>()?.destroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // 处理深度链接跳转
        val isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false)
        if (isDeepLink) {
            // 读取要切换的 Tab 名称
            val tabName = intent.getStringExtra("tabName")
            // Tab indexes follow PagerAdapter's order: 0 is my list, 1 is discover, 2 is profile.
            // An unknown name changes nothing. Selecting a tab lets the mediator move the pager.
            if (!tabName.isNullOrEmpty()) {
                // 切换到对应的 Tab
                when (tabName) {
                    "discover" -> tabLayout.getTabAt(1)?.select()
                    "myList" -> tabLayout.getTabAt(0)?.select()
                    "profile" -> tabLayout.getTabAt(2)?.select()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ServiceLocator.find<NotificationService>()?.reportPushStatus(this)
        // onResume 时请求当前 Tab 的内容
        requestTabContent(TabRequestController.Trigger.Resume)
        // 触发 tab_switch 场景的会员弹窗检查
        getMembershipManager()?.checkMembershipPopup(
            when (currentPosition) {
                0 -> "my_list"
                1 -> "home"
                else -> "profile"
            },
            "tab_switch"
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key, so the same tab is restored after the activity
        // is recreated.
        outState.putInt(positionStateKey, currentPosition)
    }

    override fun loadData() {
        // 首页骨架屏实际消失时上报耗时埋点
        EventBus.instance.subscribe(lifecycleScope, EventType.DISCOVER_SKELETON_DISMISS) {
            // The flag lives on LaunchReporter, not on this activity, so a recreated activity does
            // not report again. The duration is measured from the app start uptime.
            if (!LaunchReporter.skeletonReported) {
                LaunchReporter.skeletonReported = true
                ReportUtil.report(
                    "skeleton_dismiss",
                    mapOf("duration" to SystemClock.uptimeMillis() - TimingTracker.getAppStartUptime())
                )
            }
        }

        // 订阅刷新悬浮窗事件
        EventBus.instance.subscribe(lifecycleScope, EventType.REFRESH_FLOATING_WINDOW) {
            ServiceLocator.find<FloatingWindowService>()?.refresh()
        }

        // 冷启动自动弹出会员弹窗：监听登录状态变化
        EventBus.instance.subscribe(lifecycleScope, EventType.LOGIN_STATE_CHANGED) {
            // Defaults to true when the experiment has no value.
            val abTest = AbTestManager.getBoolean(
                "home_membership_entrance",
                true
            )
            // membershipPending is only set by a fresh onCreate. Clearing it here arms the offer
            // listener on the first qualifying login-state change only.
            if (membershipPending && abTest) {
                membershipPending = false
                launchedFromRoot = true
                // 注册一次性会员订阅优惠监听，监听器持有自身引用以便移除
                val oneShotSubscriptionOfferListener =
                    Ref.ObjectRef<FirstRechargePendantService.SubscriptionOfferListener>()
                oneShotSubscriptionOfferListener.element =
                    OneShotSubscriptionOfferListener(this@MainActivity, oneShotSubscriptionOfferListener)
                getMembershipManager()?.addSubscriptionOfferListener(oneShotSubscriptionOfferListener.element)
            }
            // Unlike the one-shot listener, preload runs on every login-state change.
            getMembershipManager()?.preload()
            // 取消上一次的付费墙预加载并重新开始
            PaywallPreloader.preloadJob?.cancel()
            PaywallPreloader.preloadJob = EventScopes.ioScope.launch {
                PaywallPreloader.preloadAllLayoutProducts()
            }
        }

        // 首页会员挂件
        getMembershipManager()?.attachPendant(this, MembershipPendantCallback(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Falls back to 1, the discover page, when the key is absent.
            currentPosition = savedInstanceState.getInt(positionStateKey, 1)
        } else {
            // 全新进入（非恢复场景）：判定是否首次从根页面进入，用于登录状态变化后自动弹出会员弹窗
            membershipPending = !launchedFromRoot
        }

        // The AndroidX splash screen must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // 非任务栈根 Activity 且由启动器拉起时，直接 finish
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            AppLog.i(
                "AttributionHelper",
                "MainActivity isTaskRoot=false,CATEGORY_LAUNCHER,ACTION_MAIN,finish"
            )
            finish(); return
        }
        // 存在 outAppScheme 时进行一次路由分发
        val outAppScheme = intent.getStringExtra("out_app_scheme")
        // Routes are dispatched in this order: the out-app scheme first, then any stored deferred
        // deep link.
        if (!outAppScheme.isNullOrEmpty()) ActivityNavigator.navigate(this, outAppScheme)
        // 分发暂存的延迟深度链接路由
        DeferredDeepLinkDispatcher.dispatchPendingDeferredDeepLink(this)
        val hotLaunchAttribution = HotLaunchAttribution()
        val appLinkStringUri = intent.getStringExtra("app_links_url")
        // The holder carries the navigation callback, the app link URL in clipboardUri and the
        // out-app scheme in unusedValue. The attribution classes read them from there.
        hotLaunchAttribution.jumpCallback = { route: String -> ActivityNavigator.navigate(this, route) }
        hotLaunchAttribution.clipboardUri = appLinkStringUri
        hotLaunchAttribution.unusedValue = outAppScheme

        val defaultUserAgent: String = WebViewUserAgentUtil.getUserAgent(AppContext.getApplicationContext()).orEmpty()
        val context: Context = AppContext.getApplicationContext()
        // Gives "enter_launch" when both the app link and the scheme are empty. Otherwise it gives
        // "h5_page". For example, a scheme with no app link yields "h5_page".
        val platform = if (hotLaunchAttribution.clipboardUri.isNullOrEmpty() && hotLaunchAttribution.unusedValue.isNullOrEmpty()) "enter_launch" else if (hotLaunchAttribution.clipboardUri.isNullOrEmpty()) "h5_page" else "h5_page"
        val isFakeNewUser = ServiceLocator.find<NewUserService>()?.isFakeNewUser() ?: false
        val isFirstLaunch = FirstLaunchChecker.isFirstLaunch()
        AppLog.i(
            "AttributionHelper", "isFirstLaunch=$isFirstLaunch,isFakeNewUser=$isFakeNewUser"
        )
        // Exactly one path runs. First launch or a fake new user reads the clipboard. Otherwise an
        // app link triggers repeat attribution. Failing both, the launch log is scheduled.
        if (isFirstLaunch || isFakeNewUser) {
            ClipboardReader.readOnActivityEntry(
                activity = this,
                callback = FirstLaunchAttributionCallback(
                    /* attributionLaunch = */ hotLaunchAttribution,
                    /* webUrl = */ defaultUserAgent,
                    /* context = */ context,
                    /* enterLaunch = */ platform,
                )
            )
        } else {
            // 非首次进入，且带有 appLink 的冷启动
            if (!hotLaunchAttribution.clipboardUri.isNullOrEmpty()) {
                // Parsed with the source label "Deeplink". A null result is passed on unchanged.
                val channelAdData: AttributionAdData? = AttributionHolder.parseAdData(hotLaunchAttribution.clipboardUri, "Deeplink")
                AppLog.i(
                    "AttributionHelper",
                    "not first launch, appLink cold launch, appLink=${hotLaunchAttribution.clipboardUri}, ua=$defaultUserAgent"
                )
                // the cold-launch report runs in the shared main scope rather than lifecycleScope, so it
                // is not cancelled if this activity is destroyed.
                EventScopes.mainScope.launch {
                    ColdLaunchRepeatAttribution(context, hotLaunchAttribution, channelAdData, defaultUserAgent, platform).execute()
                }
            } else {
                // 其他冷启动场景
                AppLog.i(
                    "AttributionHelper",
                    "other cold launch outAppScheme=${hotLaunchAttribution.unusedValue}"
                )
                // 缓存归因数据
                LaunchReporter.scheduleLaunchLog(platform, hotLaunchAttribution.unusedValue)
            }
        }

        val callback = BackPressExitGuard(this)
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // once the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, callback)
        callback.isEnabled = true

        // 传递主 Activity 给广告模块
        ServiceLocator.find<AdSdkBridge>()?.attachActivity(this)

        // 订阅登录事件
        PipActivityHolder.subscribeLoginEvent(lifecycleScope)
    }

    fun getMembershipManager(): FirstRechargePendantService? {
        // Backed by the lazy lookup below. Returns null when the service is not registered, so
        // callers use ?.
        return membershipManager
    }

    fun getTabName(position: Int): String {
        // FragmentStateAdapter tags its fragments "f" plus the item id, and the id defaults to the
        // position. The lookup finds nothing until that page has been created, and then returns
        // "discover".
        val fragment = supportFragmentManager.findFragmentByTag("f$position")
        return if (fragment is BaseTabFragment<*, *>) {
            fragment.tabName()
        } else "discover"
    }

    /**
     * Always uses the current position, whatever the trigger.
     */
    fun requestTabContent(trigger: TabRequestController.Trigger) = tabRequestController.onTrigger(TabRequestController.Request(currentPosition, trigger))

    fun notifyFragmentVisibility(position: Int, isVisible: Boolean) {
        val fragment = supportFragmentManager.findFragmentByTag("f$position")
        AppLog.d("MainActivity", "notifyFragmentVisibility: $position, $isVisible frament: $fragment")
        // Fragments that do not implement the listener, or that are not yet created, are ignored.
        if (fragment is FragmentVisibilityListener) {
            if (isVisible) {
                fragment.onFragmentVisible()
            } else {
                fragment.onFragmentInvisible()
            }
        }
    }

    /**
     * Update tab style based on selection state
     */
    fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        // Tabs without a custom view are left unstyled. The position indexes the icon arrays, so
        // it must stay within 0..2.
        val customView = tab?.customView ?: return
        val icon = customView.findViewById<ImageView>(R.id.tab_icon)
        val text = customView.findViewById<TextView>(R.id.tab_text)

        val position = tab.position
        if (isSelected) {
            icon.setImageResource(tabIconsSelected[position])
            text.setTextColor(getColor(R.color.highlight))
        } else {
            icon.setImageResource(tabIconsNormal[position])
            text.setTextColor(getColor(R.color.black))
        }
    }

    /**
     * Fixed at three pages in the order history, discover, profile. error() throws
     * IllegalStateException when a providing service is missing, so page creation fails rather
     * than showing an empty page.
     */
    class PagerAdapter(
        fragmentManager: FragmentManager, lifecycle: Lifecycle
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        override fun getItemCount(): Int = 3

        override fun createFragment(position: Int): Fragment {
            AppLog.d("MainActivity", "createFragment: $position")
            return when (position) {
                0 -> ServiceLocator.find<HistoryManager>()?.createHistoryFragment() ?: error("HistoryFragment is null")
                1 -> ServiceLocator.find<DiscoverService>()?.getDiscoverFragment()
                    ?: error("DiscoverFragment is null")

                2 -> ServiceLocator.find<UnlockAction>()?.createProfileFragment() ?: error("ProfileFragment is null")

                else -> throw IllegalStateException("Invalid position: $position")
            }
        }
    }

    /**
     * Set in onCreate and consumed by the LOGIN_STATE_CHANGED handler.
     */
    var membershipPending = false

    var legacyFlag = false
    lateinit var container: FrameLayout
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    /**
     * Index order matches PagerAdapter's pages.
     */
    val tabTitleIds = arrayOf(
        R.string.tab_my_list,
        R.string.tab_discover,
        R.string.tab_profile
    )
    /**
     * Indexed by tab position in updateTabStyle, so its length must match the page count.
     */
    val tabIconsNormal = arrayOf(
        R.drawable.selector_tab_icon_my_list,
        R.drawable.selector_tab_icon_discover,
        R.drawable.selector_tab_icon_profile
    )
    val tabIconsSelected = arrayOf(
        R.drawable.selector_tab_icon_my_list_filled,
        R.drawable.selector_tab_icon_discover_filled,
        R.drawable.selector_tab_icon_profile_filled
    )
    val positionStateKey = "current_position"
    /**
     * Defaults to 1, the discover page, and is clamped in initViews.
     */
    var currentPosition = 1
    /**
     * Renames the lazy getter for Java callers. The lookup runs on first access, and a null result
     * is kept.
     */
    @get:JvmName("membershipManagerLazy")
    private val membershipManager: FirstRechargePendantService? by lazy {
        ServiceLocator.find<FirstRechargePendantService>()
    }
    /** The player's bridge (AdSdkBridge), which the cold-launch jump callback plays a drama through. */
    @JvmField val homeViewModelHolder: Lazy<AdSdkBridge?> = lazy { ServiceLocator.find<AdSdkBridge>() }
    /**
     * ServiceResolver acts as the lazy initializer. It is first run from initViews.
     */
    @JvmField val discoverHolder: Lazy<ApiService?> = lazy(ServiceResolver())
    /**
     * Resolved on first access and null when HistoryManager is not registered.
     */
    @JvmField val profileHolder: Lazy<HistoryManager?> = lazy {
        ServiceLocator.find<HistoryManager>()
    }
    /**
     * Created on the first requestTabContent call, which onResume makes.
     */
    private val tabRequestController: TabRequestController by lazy {
        TabRequestController(this)
    }
}
