package com.white.light.valvora

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.launch.ForegroundStartupTrigger
import app.service.FloatingWindowService
import app.service.HistoryManager
import appcontext.ActivityTracker
import appcontext.AppContextHolder
import com.white.light.popkon.history.impl.CollectionServiceImpl
import com.white.light.popkon.history.impl.HistoryFloatingServiceImpl
import com.white.light.popkon.history.impl.HistoryServiceImpl
import com.white.light.valvora.abtest.ABTestInitTask
import com.white.light.valvora.apm.ApmInitTask
import com.white.light.valvora.attribution.GaidInitTask
import com.white.light.valvora.attribution.tiktok.TikTokAttributionInitTask
import com.white.light.valvora.device.DeviceInitTask
import com.white.light.valvora.log.LooperMonitorInitTask
import com.white.light.valvora.network.NetworkMetricsSamplingInitTask
import com.white.light.valvora.settings.PerfSamplingInitTask
import com.white.light.valvora.push.PushInitTask
import com.white.light.valvora.image.FrescoInitializer
import com.white.light.valvora.login.token.TokenRefreshTask
import com.white.light.valvora.rx.RxInitTask
import com.white.light.valvora.settings.SettingsInitTask
import com.white.light.valvora.startup.StartupAdapterFactory
import com.white.light.valvora.tracking.TrackingInit
import eventbus.EventScopes
import kotlinx.coroutines.launch
import kvstore.KvManager
import locator.ServiceLocator
import services.AppServices
import services.CollectionRepository
import startup.InitTask

/**
 * The app's Application: fills the app-context holder first, then opens key-value storage,
 * registers the service implementations in the service registry and runs the startup tasks.
 */
open class DramaApplication : Application(), AppServices {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        ActivityTracker.init(this)
        KvManager.initialize()
        ServiceLocator.register(AppServices::class.java, this)
        // services
        ServiceLocator.register(com.white.light.valvora.webview.api.IWebViewService::class.java, com.white.light.popkon.webview.WebViewServiceImpl())
        ServiceLocator.register(app.service.ApiService::class.java, com.white.light.valvora.activity.impl.ActivityServiceImpl())
        ServiceLocator.register(com.white.light.valvora.webview.api.JSBRegistrar::class.java, com.white.light.valvora.jsb.impl.DefaultJSBRegistrar())
        ServiceLocator.register(app.login.impl.LoginService::class.java, com.white.light.valvora.login.service.LoginServiceImpl())
        ServiceLocator.register(FloatingWindowService::class.java, HistoryFloatingServiceImpl())
        ServiceLocator.register(HistoryManager::class.java, HistoryServiceImpl())
        ServiceLocator.register(CollectionRepository::class.java, CollectionServiceImpl())
        ServiceLocator.register(ad.rewarded.RewardedAdLoader2::class.java, com.white.light.valvora.ad.AdService())
        ServiceLocator.register(app.paywall.ads.AdSdkBridge::class.java, com.white.light.valvora.player.impl.PlayerService())
        ServiceLocator.register(app.service.DiscoverService::class.java, com.white.light.valvora.discover.impl.DiscoverServiceImpl())
        ServiceLocator.register(app.profile.UnlockAction::class.java, com.white.light.valvora.profile.impl.ProfileServiceImpl())
        ServiceLocator.register(notification.NotificationService::class.java, com.white.light.valvora.push.impl.IPushServiceImpl())
        ServiceLocator.register(app.paywall.ads.PaywallViewPresenter::class.java, com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl())
        ServiceLocator.register(core.PaywallViewFactory::class.java, com.white.light.valvora.paywall.impl.PaywallServiceImpl())
        ServiceLocator.register(app.paywall.ads.PaywallLauncher::class.java, com.white.light.valvora.unlock.impl.adincentive.PlayerAdRetentionServiceImpl())
        ServiceLocator.register(service.PlayerStateChangedListener::class.java, com.white.light.valvora.unlock.impl.unlock.UnLockServiceImpl())
        ServiceLocator.register(app.paywall.ads.AdViewFactory::class.java, com.white.light.valvora.unlock.impl.adincentive.PlayerStickyRetentionEntryServiceImpl())
        com.white.light.valvora.paywall.impl.FirstRechargePendantServiceImpl().let {
            ServiceLocator.register(services.FirstRechargePendantService::class.java, it)
            // The home screen looks the same service up under its own names.
            ServiceLocator.register(services.MembershipManager::class.java, it)
        }
        StartupAdapterFactory.start(this, startupTasks())
        // Each time the process comes to the foreground: the cache, the device id and a token refresh.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) EventScopes.ioScope.launch { ForegroundStartupTrigger(this@DramaApplication).trigger() }
        })
        // Web views for the web page screen, made while the main thread is idle.
        com.white.light.valvora.webview.webviewpool.WebViewPool.init()
    }

    /** The startup tasks, in any order: the runner orders them by their dependencies. */
    open fun startupTasks(): List<InitTask> = listOf(
        RxInitTask(),
        ABTestInitTask(),
        SettingsInitTask(),
        TrackingInit(),
        GaidInitTask(),
        DeviceInitTask(),
        LooperMonitorInitTask(),
        ApmInitTask(),
        TikTokAttributionInitTask(),
        FrescoInitializer(),
        com.white.light.valvora.iap.init.IAPInitTask(),
        NetworkMetricsSamplingInitTask(),
        PerfSamplingInitTask(),
        com.white.light.valvora.ad.AdInitTask(),
        com.white.light.valvora.player.bundled.BundledVideoInitTask(),
        PushInitTask(),
        TokenRefreshTask(),
    )
}
