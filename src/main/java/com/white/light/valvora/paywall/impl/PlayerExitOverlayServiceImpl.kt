/*
 * Runs the overlay sequence shown when a player paywall is exited: a first-recharge offer, an ad
 * retention paywall, a sticky ad entry or a plain exit. showPaywallView shows a loading dialog and
 * starts a 5000 ms fallback timer. It then creates an ExitOverlaySession and starts the offer
 * fetch and the ad-window check in parallel. The session accepts only the first outcome, whether
 * from the fetch or from the timer. It then shows the first-recharge dialog, or waits up to 5000
 * ms more on adWindowReady to choose a retention path. OffersCallback posts to the main looper,
 * where lifecycleScope coroutines also run.
 */
package com.white.light.valvora.paywall.impl

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.paywall.ui.PaywallView
import services.FirstRechargePendantService
import locator.ServiceLocator
import logging.ErrorLogger
import firstrecharge.PaywallExitCallback
import app.paywall.handlers.PaywallPresenter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import app.log.Logger3
import paywall3.PaywallAction
import paywall3.PaywallListener
import paywall3.PaywallScene as PaywallType
import app.payment.PaymentError
import app.paywall.ads.AdViewFactory
import app.paywall.ads.AdEligibility as AdWindowEligibility
import app.paywall.ads.PaywallLauncher
import app.paywall.ads.PaywallViewPresenter
import scope.LifecycleScope
import app.paywall.tasks.InitRunnable
import tasks.PaywallViewAdWindowReady
import tasks.PlayerStateChangedListener
import app.paywall.tasks.ProductResultRunnable
import tasks.SessionCompletion
import tasks.StickyDismissTask
import app.paywall.tasks.TaskRunner
import app.paywall.tasks.UnlockAction
import app.paywall.tasks.UnlockSupplier
import app.paywall.tasks.VipUnlockAction
import dialog.LoadingDialog
import java.lang.ref.WeakReference

/**
 * Creates one ExitOverlaySession per showPaywallView call and keeps no session itself; the timer,
 * callbacks and coroutines hold it.
 */
class PlayerExitOverlayServiceImpl : PaywallViewPresenter {

    /**
     * 拉单结果，用于 settle 结果汇总。
     */
    sealed class SessionOutcome {
        /**
         * Produced by the 5000 ms timer in showPaywallView when no fetch result came first.
         */
        object TimeoutOutcome : SessionOutcome() { override fun toString() = "Timeout" }
        object NoOfferOutcome : SessionOutcome() { override fun toString() = "NoOffer" }
        /**
         * The only outcome that leads to the first-recharge dialog; every other outcome goes
         * straight to the ad retention path.
         */
        data class HasOfferOutcome(val product: PaywallProductInfo.ActivityOffersCoin) : SessionOutcome() {
            override fun toString() = "HasOffer(product=$product)"
        }
        object ErrorOutcome : SessionOutcome() { override fun toString() = "Error" }
    }

    /**
     * 退出拦截会话状态机。
     */
    class ExitOverlaySession(
        /** 宿主 Activity（强引用），用于 show/dismiss Dialog 及协程 lifecycleScope。 */
        val hostActivity: FragmentActivity,
        val dramaId: String?,
        barContextId: String?,
        chapterId: String?,
        val extraParams: Map<String, Any>?,
        @JvmField val paywallView: PaywallView,
        /** 数据加载对话框。 */
        val offersLoadingDialog: LoadingDialog,
        val onDialogShown: (() -> Unit)?,
        val onDismissed: (() -> Unit)?,
        val onPaywallExitAfterOverlays: PaywallExitCallback,
        /** 兜底超时任务：结果到达即取消。 */
        val parallelTimeoutJob: Job
    ) {
        /** 拉单结果到达后写入。 */
        var offerState: SessionOutcome? = null
        /** 前置广告窗口评估结果。 */
        val adWindowReady = CompletableDeferred<AdWindowEligibility>()

        /** 拉单结果到达后调用，并取消兜底任务。 */
        fun onOutcomeReceived(outcome: SessionOutcome) {
            // 幂等保护，只处理第一次到达的结果
            if (outcomeReceived) return
            // The flag is set first, so a second outcome (for example the timer firing after a
            // fetch result) returns at the check above. The timer coroutine and the OffersCallback
            // handler both run on the main thread, so no lock is used.
            outcomeReceived = true
            offerState = outcome
            // Cancelling stops a later TimeoutOutcome once a real result is in. When the timer
            // itself delivered the outcome, its delay has already passed and the rest of this call
            // still runs.
            parallelTimeoutJob.cancel()
            onOutcomeSettled()
        }

        /** 结果到达后调用。展示首充 UI，或进入广告挽留流程 */
        fun onOutcomeSettled() {
            val outcome = offerState
            if (outcome == null) {
                Logger3.error("PlayerExitOverlay", "onFirstRechargeLaneSettled: missing recharge outcome")
                onPaywallExitAfterOverlays.invoke()
                return
            }
            // Any exception from dismiss is swallowed; the loading dialog's earlier show may have
            // failed and only been logged.
            runCatching { offersLoadingDialog.dismiss() }
            // No dialog is shown on a finishing or destroyed activity; the exit callback runs
            // instead.
            if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                onPaywallExitAfterOverlays.invoke()
                return
            }
            when (outcome) {
                is SessionOutcome.HasOfferOutcome -> {
                    // 有首充商品 → 先弹首充
                    val offerData = outcome.product
                    try {
                        paywallView.visibility = View.GONE
                        // The flag is set before the dialog is built, so if construction or show
                        // throws, the ad fallback sees it and can restore the paywall instead of
                        // exiting.
                        firstRechargeShown = true

                        val rechargeDialog = PaywallPresenter(
                            activity = hostActivity,
                            dramaId = dramaId,
                            offerData = offerData,
                            entryType = PaywallPresenter.Mode.PaywallActivate,
                            playerOpen = FirstRechargePendantService.Scene.Player,
                            soldOut = false,
                            onPaymentSuccess = paywallView.onPaymentSuccess,
                            onAdWindowReady = PaywallViewAdWindowReady(this, 0),
                        )
                        rechargeDialog.show()
                        onDialogShown?.invoke()
                        Logger3.info("PlayerExitOverlay", 12, "FirstRechargeDialog shown (parallel prefetch)", false)
                    } catch (e: Exception) {
                        Logger3.warn("PlayerExitOverlay", "show FirstRechargeDialog failed: ${e.message}")
                        // A failed first-recharge dialog drops to the ad retention path, the same
                        // as when there is no offer.
                        presentAdRetentionOrClosePaywallAfterAwaitAd()
                    }
                }
                else -> {
                    presentAdRetentionOrClosePaywallAfterAwaitAd()
                }
            }
        }

        fun presentAdRetentionOrClosePaywallAfterAwaitAd() {
            hostActivity.lifecycleScope.launch {
                // If adWindowReady is already complete, await returns at once. If nothing
                // completes it within 5000 ms, the result becomes Failed, which reaches the final
                // else branch.
                val adWindowEligibility = withTimeoutOrNull(5000L) {
                    adWindowReady.await()
                } ?: AdWindowEligibility.Failed
                // This is checked again after the suspension, because the activity may have
                // finished during the wait.
                if (hostActivity.isFinishing || hostActivity.isDestroyed) {
                    onPaywallExitAfterOverlays.invoke()
                    return@launch
                }

                val adService = ServiceLocator.get(PaywallLauncher::class.java)
                // NoService and a missing launcher both exit directly, even when
                // firstRechargeShown is true, unlike the else branch below.
                if (adService == null || adWindowEligibility is AdWindowEligibility.NoService) {
                    onPaywallExitAfterOverlays.invoke()
                    return@launch
                }

                when (adWindowEligibility) {
                    is AdWindowEligibility.Eligible -> {
                        paywallView.visibility = View.GONE
                        // The delayed retention callback runs in its own coroutine, so its delay
                        // does not hold back the ad paywall launch that follows.
                        hostActivity.lifecycleScope.launch {
                            PostDelayRetentionCallback(this@ExitOverlaySession).runAfterDelay()
                        }
                        // Passes the session to UnlockSupplier and UnlockAction, together with the
                        // eligibility just checked; the exit callback goes in as config.
                        adService.showPaywallForPlacement(
                            activity = hostActivity,
                            placement = dramaId,
                            eligibility = adWindowEligibility,
                            config = onPaywallExitAfterOverlays,
                            unlockSupplier = UnlockSupplier(this@ExitOverlaySession, 0),
                            unlockAction = UnlockAction(this@ExitOverlaySession, adWindowEligibility)
                        )
                    }

                    is AdWindowEligibility.AdEnabledButNoQuota -> {
                        // Ads are enabled but out of quota, so a sticky entry is placed in the
                        // paywall's parent container instead of launching an ad paywall.
                        showStickyRetentionEntry(adWindowEligibility)
                    }

                    else -> {
                        // 已弹首充则恢复付费墙；否则直接关页
                        if (firstRechargeShown) {
                            paywallView.visibility = View.VISIBLE
                        } else {
                            onPaywallExitAfterOverlays.invoke()
                        }
                    }
                }
            }
        }

        /**
         * 吸顶浮层入口：委托 IPlayerStickyRetentionEntryService 实现。
         */
        fun showStickyRetentionEntry(adWindowEligibility: AdWindowEligibility) {
            // ① 获取 paywallView 的父容器
            val parentView = paywallView.parent as? ViewGroup ?: run {
                Logger3.info("PlayerExitOverlay", 12, "showEntry: paywallHostView is null or not a ViewGroup, fallback to doBack", false)
                onPaywallExitAfterOverlays.invoke()
                return
            }

            // ② 获取已注册的吸顶浮层入口服务
            val service = ServiceLocator.get(AdViewFactory::class.java)
            if (service == null) {
                Logger3.info("PlayerExitOverlay", 12, "showEntry: IPlayerStickyRetentionEntryService not registered, fallback to doBack", false)
                onPaywallExitAfterOverlays.invoke()
                return
            }

            // The paywall is hidden only after both lookups succeed, so the fallbacks above exit
            // without changing its visibility.
            paywallView.visibility = View.GONE

            // 延迟 250 ms 后回调 onDismissed
            hostActivity.lifecycleScope.launch {
                PostDelayRetentionCallback(this@ExitOverlaySession).runAfterDelay()
            }
            service.showAdView(
                activity = hostActivity,
                container = parentView,
                eligibility = adWindowEligibility,
                adUnlockAction = PlayerStateChangedListener(this, 0),
                vipUnlockAction = VipUnlockAction(this, 0),
                config = onPaywallExitAfterOverlays,
                unlockSupplier = onDismissed,
                unlockAction = StickyDismissTask(this)
            )
        }

        /** 结果是否已到达，保证只处理一次。 */
        var outcomeReceived = false

        /** FirstRechargeDialog 是否已展示，无广告时决定恢复付费墙还是退出。 */
        var firstRechargeShown = false

    }


    override fun showPaywallView(
        hostActivity: FragmentActivity,
        dramaId: String?,
        paywallView: PaywallView,
        onDialogShown: (() -> Unit)?,
        onDismissed: (() -> Unit)?,
        barContextId: String?,
        chapterId: String?,
        extraParams: Map<String, Any>?,
        onPaywallExitAfterOverlays: PaywallExitCallback

    ) {
        // 页面已结束或窗口未附着时跳过创建浮层
        if (hostActivity.isFinishing || hostActivity.isDestroyed) {
            onPaywallExitAfterOverlays.invoke()
            return
        }

        // A null token means the decor view has no attached window to host dialogs, so the exit
        // callback runs and no session is created.
        val token = hostActivity.window?.decorView?.windowToken
        if (token == null) {
            onPaywallExitAfterOverlays.invoke()
            return
        }

        // ── 1. 数据加载对话框 ──
        val offersLoadingDialog = LoadingDialog(hostActivity, null)
        try {
            // A failed show is only logged; the session still starts, and the dialog is later
            // dismissed inside runCatching.
            offersLoadingDialog.show()
        } catch (e: Exception) {
            ErrorLogger.log("showDataLoading failed: ", e.message, "PlayerExitOverlay")
        }

        // ── 2. 创建会话及兜底超时任务 ──
        val sessionRef: Ref.ObjectRef<ExitOverlaySession?> = Ref.ObjectRef()
        // Because it runs in lifecycleScope, the timer is cancelled when the activity is destroyed
        // and then never delivers a TimeoutOutcome.
        val parallelTimeoutJob = hostActivity.lifecycleScope.launch {
            delay(5000L)
            // 超时仍未收到拉单结果
            sessionRef.element?.onOutcomeReceived(SessionOutcome.TimeoutOutcome)
        }
        val session = ExitOverlaySession(
            hostActivity = hostActivity,
            dramaId = dramaId,
            barContextId = barContextId,
            chapterId = chapterId,
            extraParams = extraParams,
            paywallView = paywallView,
            offersLoadingDialog = offersLoadingDialog,
            onDialogShown = onDialogShown,
            onDismissed = onDismissed,
            onPaywallExitAfterOverlays = onPaywallExitAfterOverlays,
            parallelTimeoutJob = parallelTimeoutJob
        )
        sessionRef.element = session

        // ── 3. 拉取首充商品 ──
        PaywallRepository.fetchResolvedOffers(
            scope = LifecycleScope(hostActivity.lifecycle),
            scene = PaywallType.Paywall,
            action = PaywallAction.Activate,
            method = dramaId.orEmpty(),
            callback = OffersCallback(
                hostActivityRef = WeakReference(hostActivity),
                overlaySessionRef = WeakReference(session)
            )
        )

        // ── 4. 前置广告窗口评估 ──
        val adService = ServiceLocator.get(PaywallLauncher::class.java)
        if (adService == null) {
            // Completing with NoService lets the retention path exit at once instead of waiting
            // 5000 ms.
            session.adWindowReady.complete(AdWindowEligibility.NoService)
        } else {
            // The launcher's answer comes back through SessionCompletion, which is given the
            // session. If adWindowReady stays incomplete, the retention path treats it as Failed
            // after 5000 ms.
            adService.showPaywall(
                activity = hostActivity,
                paywallType = dramaId,
                scene = barContextId,
                pageSource = chapterId,
                extraParams = extraParams,
                callBack = SessionCompletion(session, 0),
            )
        }
    }

    class OffersCallback(
        @JvmField val hostActivityRef: WeakReference<FragmentActivity>,
        @JvmField val overlaySessionRef: WeakReference<ExitOverlaySession>
    ) : PaywallListener {
        /**
         * Each listener method posts to the main looper, so results are handled on the main thread
         * whichever thread the repository calls from.
         */
        val handler = Handler(Looper.getMainLooper())


        override fun onProductsLoaded(products: List<PaywallProductInfo>, isCache: Boolean) {
            handler.post(ProductResultRunnable(0, this, products))

        }
        override fun onError2(errorCode: PaymentError) {
            handler.post(InitRunnable(this, 0))
        }
        override fun onEmpty() {
            handler.post(TaskRunner(this, 0))
        }
    }
}
