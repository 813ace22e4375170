/*
 * A flow node that gates a chapter behind payment. With auto-unlock on, execute sends the unlock
 * request at once. Otherwise a wallet saved less than 1800000 ms (30 minutes) of elapsedRealtime
 * ago is checked locally, and an older one is refetched through WalletCallback. An affordable
 * balance shows the unlock view, and a short one opens the paywall. The paywall callback ends in
 * releaseDependencies, while fail terminates the node and reports a result code. The unlock view
 * is registered under onlyId with the view and timer registries and is removed from both by fail.
 */
package paywall2

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import appcontext.AppContextHolder as AppContext
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.observeResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
import flow.node.FlowState
import flow.node.Node
import flow.node.NodeState
import app.log.Logger3
import app.login.impl.LoginService
import app.paywall.ads.PaywallLauncher
import viewattach.PayWallTimerRegistry
import viewattach.PayWallViewRegistry
import app.di.providers.WalletEventReporter
import scope.LifecycleScope
import toast.ToastUtil
import locator.ServiceLocator
import valvora.provider.UnlockRequestFactory
import host.HostScope

class UnlockTask(name: String) : Node<HostScope>(nodeName = name) {

        /**
         * Created once by openUnLockView and only made visible again on later calls. Hidden by
         * releaseDependencies and dropped by fail.
         */
        var unlockView: UnLockView? = null
        /**
         * Set by isBalanceEnough, clamped at 0, and fed to a newly created UnLockView. They stay 0
         * if no wallet has been checked.
         */
        var balance = 0
        var rewardBalance = 0

        companion object{
                fun log(msg: String) {
                        Logger3.d("UnLockTask", 12, msg, false)
                }
        }

        override fun execute()  {
block()
                // Comparing with true makes a null status count as auto-unlock off.
                if (UserPreferencesRepository.getInstance().isAutoUnlockStatus()==true) {
                        log("Action:onExecute:isAutoUnLock is true ,start unLock")
                        startUnlock()
                } else {
                        // The saved time is compared with elapsedRealtime. With nothing stored,
                        // the default 0 passes only while less than 30 minutes have elapsed since
                        // boot.
                        val lastUpdateTime = UserPreferencesRepository.getInstance().getLong("update_wallet_time", 0L)
                        val validTime = SystemClock.elapsedRealtime() - lastUpdateTime < 1800000L

                        if (validTime) {
                                log("Action:onExecute:isAutoUnLock is false,isValidTime is true,start check local waller")
                                handleBlockLogic(isBalanceEnough(UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo))
                        }else {
                                log("Action:onExecute:isAutoUnLock is false,isValidTime is false, start check network waller")
                                // Without a live activity no wallet is fetched, and execute does
                                // nothing further.
                                getProcessContext().liveActivity()?.let {
                                        log("Action:requestUserWallet:start check network waller")
                                        ServiceLocator.get(LoginService::class.java)?.fetchProfileWallet(LifecycleScope((it as LifecycleOwner).lifecycle),WalletCallback(this))
                                }
                        }
                }
        }

        /**
         * Order matters here. The view leaves the registries and the reference is cleared first.
         * The node is then marked TERMINATED before NodeTerminated and then Completed(resultCode)
         * are sent.
         */
        fun fail(resultCode: Int) {
removePayWallView()
                unlockView=null
                state = NodeState.TERMINATED
                getProcessContext().globalCallback(FlowState.NodeTerminated(nodeName, nodeName))
                getProcessContext().globalCallback(FlowState.Completed(resultCode))
        }


        /**
         * 公开方法供外部获取View ID
         */
        val onlyId: String
                get() = getProcessContext().owner.chapterId + nodeName

        /**
         * Coins and vouchers are clamped at 0 and summed, and an equal sum counts as enough. For
         * example, coins 30, vouchers -5 and cost 30 give 30 + 0 >= 30, which is true. A null
         * wallet returns false and leaves the fields unchanged.
         */
        fun isBalanceEnough(profileWallet: ProfileBase.WalletBalanceInfo?) : Boolean  {
                profileWallet?.let {
                        balance = (it.coins ?: 0).coerceAtLeast(0)
                        rewardBalance = (it.vouchers ?: 0).coerceAtLeast(0)
                        if (balance + rewardBalance >= getProcessContext().owner.cost) {
                                return true
                        }
                }
return false
        }

        fun handleBlockLogic(walletIsEnough: Boolean) {
                if (walletIsEnough){
                        log("Action:handleBlockLogic:isAutoUnLock is false , waller is enough,open UnLockView")
                        openUnLockView()
                } else {
                        log("Action:handleBlockLogic:isAutoUnLock is false , waller not enough,open PayWallView")
                        openPayWallView()
                }
        }

        /**
         * The snapshot is copied before the request so the handlers can report against the
         * pre-unlock wallet. Nothing is sent without a live activity.
         */
        fun startUnlock() {
                getProcessContext().liveActivity()?.let {
                        log("Action:unLock:start unlock")
                        val snapshotWallet = UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo?.copy()

                        UnlockRequestFactory
                                .create(getProcessContext().owner.dramaId, getProcessContext().owner.chapterId)
                                .let(NetworkRxUtils::unwrapped)
                                .observeResult(
                                        LifecycleScope((it as LifecycleOwner).lifecycle),
                                        UnlockCallbackHandler(0, this, snapshotWallet),
                                        UnlockTaskErrorHandler(this, snapshotWallet),
                                UnlockTaskAuthHandler(this, snapshotWallet))
                }
        }

        /**
         * CallbackAdapter kind 0 routes the paywall's eligibility result back to this task. With
         * no launcher or no live activity, releaseDependencies runs at once so the flow is not
         * left waiting.
         */
        fun openPayWallView() {
                getProcessContext().liveActivity()?.let {
                                val paywallLauncher = ServiceLocator.get(PaywallLauncher::class.java)
                                if (paywallLauncher!=null) {
                                        paywallLauncher.showPaywall(
                                                it as FragmentActivity,
                                                getProcessContext().owner.dramaId,
                                                "",
                                                getProcessContext().owner.chapterId,
                                                getProcessContext().owner.extras,
                                        CallbackAdapter(this,0))
                                } else {
                                        releaseDependencies()
                                }
                        } ?: run {
                        releaseDependencies()
                }
        }

        /**
         * Reports the chapter, its cost and the event name, with the wallet captured before the
         * unlock as lastWallet.
         */
        fun reportUnlockEvent(eventName: String, snapshotWallet: ProfileBase.WalletBalanceInfo?) {
                WalletEventReporter.report(
                        cid = getProcessContext().owner.chapterId,
                        cost = getProcessContext().owner.cost,
                        event = eventName,
                        lastWallet = snapshotWallet
                )
        }

        /**
         * Hiding the view first keeps it from covering content once the dependent nodes run again.
         */
        fun releaseDependencies() {
                unlockView?.visibility = View.GONE
                // 将依赖节点重置为就绪并重新执行
                resetDependencies(DependenciesCompletedCallback(this))
        }

        /**
         * The unlock view is reopened before the toast, so the user can retry after the error.
         */
        fun showErrorToast() {
                openUnLockView()
                ToastUtil.show(AppContext.context, AppContext.application.getString(R.string.error))
             }

        /**
         * onlyId, the chapter id followed by the node name, is the key shared by both registries.
         * Removing under it undoes the registration made in openUnLockView.
         */
        fun removePayWallView(){
log("Action: removePayWallView : onlyId = $onlyId")
                PayWallViewRegistry.removeFromPlayer(onlyId)
                PayWallTimerRegistry.unwatch(onlyId)
        }

        /**
         * Both event balances come from the cached wallet, clamped at 0. The button type compares
         * their sum with cost: coins 10 and vouchers 5 give "pay_now_auto_or_manual" at cost 15
         * and "recharge_now" at cost 16.
         */
        fun openUnLockView() {
                val balanceInfo = UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo
                val balance = (balanceInfo?.coins ?: 0).coerceAtLeast(0).toString()
                val rewardBalance =(balanceInfo?.vouchers ?: 0).coerceAtLeast(0).toString()

                val livingWallBalance = UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo
                val livingWallRewardBalance = (livingWallBalance?.coins ?: 0).coerceAtLeast(0)+(livingWallBalance?.vouchers ?: 0).coerceAtLeast(0)

                var buttonType = if (livingWallRewardBalance >= getProcessContext().owner.cost){
                        "pay_now_auto_or_manual"
                } else {
                        "recharge_now"
                }

                WalletEventReporter.report(
                        cid             = getProcessContext().owner.chapterId,
                        balance         = balance,
                        rewardBalance   = rewardBalance,
                        paywallStyle    = "normal_halfscreen",
                        buttonType      = buttonType
                )

                // An existing view is only made visible again. A new one is built only when a live
                // activity exists.
                unlockView?.let { unlockView?.visibility = View.VISIBLE } ?: run {
                        if (getProcessContext().liveActivity() != null) {
                        getProcessContext().liveActivity()?.let {
                                unlockView =  UnLockView(
                                        context = it,
                                        dramaId = getProcessContext().owner.dramaId,
                                        chapterId = getProcessContext().owner.chapterId,
                                        coins = getProcessContext().owner.cost,
                                        callback = UnlockEventListener(this)
                                )
                                // The locals above shadow the fields, so this@UnlockTask selects
                                // the values stored by isBalanceEnough rather than those just read
                                // for the event.
                                unlockView?.bindData(diamond = this@UnlockTask.balance, bonus = this@UnlockTask.rewardBalance, forceUpdate = true)
                        }

                        // 同步注册到管理器
                        getProcessContext().container?.let {
                                unlockView?.let {unView->
                                        PayWallViewRegistry.addToPlayer(
                                                playerView = it,
                                                unlockView = unView,
                                                onlyId = onlyId
                                        )

                                        PayWallTimerRegistry.watch(onlyId,it,RetryLoadTask(this))
                                }
                        }
                        }
                }
        }
}
