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
import com.white.light.valvora.network.toSafeSingleAlt
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
import flow.node.FlowState
import flow.node.Node
import flow.node.NodeState
import app.log.Logger3
import loginapi.LoginService
import app.paywall.ads.PaywallLauncher
import paywallview.PayWallTimerRegistry
import paywallview.PayWallViewRegistry
import app.di.providers.WalletEventReporter
import scopeprovider.LifecycleScope
import toast.ToastUtil
import locator.ServiceLocator
import valvora.provider.UnlockRequestFactory
import unlockscope.HostScope

class UnlockTask(name: String) : Node<HostScope>(nodeName = name) {

        var unlockView: UnLockView? = null
        var balance = 0
        var rewardBalance = 0

        companion object{
                fun log(msg: String) {
                        Logger3.d("UnLockTask", 12, msg, false)
                }
        }

        override fun execute()  {
markStarted()
                if (UserPreferencesRepository.getInstance().isAutoUnlockStatus()==true) {
                        log("Action:onExecute:isAutoUnLock is true ,start unLock")
                        startUnlock()
                } else {
                        val lastUpdateTime = UserPreferencesRepository.getInstance().getLong("update_wallet_time", 0L)
                        // The cached wallet counts as fresh for 30 minutes (1800000 ms) after
                        // update_wallet_time. The gap is measured with elapsedRealtime, so the
                        // saved time must use the same clock.
                        val validTime = SystemClock.elapsedRealtime() - lastUpdateTime < 1800000L

                        if (validTime) {
                                log("Action:onExecute:isAutoUnLock is false,isValidTime is true,start check local waller")
                                handleBlockLogic(isBalanceEnough(UserPreferencesRepository.getInstance().getUserWallet().getWalletBalanceInfo()))
                        }else {
                                log("Action:onExecute:isAutoUnLock is false,isValidTime is false, start check network waller")
                                // With no activity there is no lifecycle to bind the request to,
                                // so nothing is requested.
                                getProcessContext().getActivity()?.let {
                                        log("Action:requestUserWallet:start check network waller")
                                        ServiceLocator.get(LoginService::class.java)?.requestUserWallet(LifecycleScope((it as LifecycleOwner).lifecycle),WalletCallback(this))
                                }
                        }
                }
        }

        fun fail(resultCode: Int) {
removePayWallView()
                unlockView=null
                // The node is terminated before the navigator is told, so the flow sees the final
                // state first.
                state = NodeState.TERMINATED
                getProcessContext().navigator.invoke(FlowState.NodeTerminated(nodeName, nodeName))
                getProcessContext().navigator.invoke(FlowState.Completed(resultCode))
        }


        /**
         * 公开方法供外部获取View ID
         */
        val onlyId: String
                get() = getProcessContext().context.chapterId + nodeName

        fun isBalanceEnough(profileWallet: ProfileBase.WalletBalanceInfo?) : Boolean  {
                profileWallet?.let {
                        // Both fields are side effects that openUnLockView later passes to
                        // bindData; negative values are clamped to 0.
                        balance = (it.getCoins() ?: 0).coerceAtLeast(0)
                        rewardBalance = (it.getVouchers() ?: 0).coerceAtLeast(0)
                        // Coins and vouchers are added together, e.g. 30 coins + 20 vouchers
                        // covers a cost of 50.
                        if (balance + rewardBalance >= getProcessContext().context.cost) {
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

        fun startUnlock() {
                getProcessContext().getActivity()?.let {
                        log("Action:unLock:start unlock")
                        // The wallet is copied before the request, so the handlers can report the
                        // balance as it was before the unlock.
                        val snapshotWallet = UserPreferencesRepository.getInstance().getUserWallet().getWalletBalanceInfo()?.copy()

                        UnlockRequestFactory
                                .create(getProcessContext().context.dramaId, getProcessContext().context.chapterId)
                                .toSafeSingleAlt()
                                .observeResult(
                                        LifecycleScope((it as LifecycleOwner).lifecycle),
                                        UnlockCallbackHandler(0, this, snapshotWallet),
                                        UnlockTaskErrorHandler(this, snapshotWallet),
                                UnlockTaskAuthHandler(this, snapshotWallet))
                }
        }

        fun openPayWallView() {
                getProcessContext().getActivity()?.let {
                                val paywallLauncher = ServiceLocator.get(PaywallLauncher::class.java)
                                // If no launcher is registered or there is no activity,
                                // dependencies are reset so the flow is not left waiting.
                                if (paywallLauncher!=null) {
                                        paywallLauncher.showPaywall(
                                                it as FragmentActivity,
                                                getProcessContext().context.dramaId,
                                                "",
                                                getProcessContext().context.chapterId,
                                                getProcessContext().context.extra,
                                        CallbackAdapter(this,0))
                                } else {
                                        releaseDependencies()
                                }
                        } ?: run {
                        releaseDependencies()
                }
        }

        fun reportUnlockEvent(eventName: String, snapshotWallet: ProfileBase.WalletBalanceInfo?) {
                WalletEventReporter.report(
                        cid = getProcessContext().context.chapterId,
                        cost = getProcessContext().context.cost,
                        event = eventName,
                        lastWallet = snapshotWallet
                )
        }

        fun releaseDependencies() {
                // The unlock view is hidden, not removed, so openUnLockView can show it again.
                unlockView?.visibility = View.GONE
                // 将依赖节点重置为就绪并重新执行
                resetDependencies(DependenciesCompletedCallback(this))
        }

        fun showErrorToast() {
                openUnLockView()
                ToastUtil.show(AppContext.appContext, AppContext.application.getString(R.string.error))
             }

        fun removePayWallView(){
log("Action: removePayWallView : onlyId = $onlyId")
                PayWallViewRegistry.remove(onlyId)
                PayWallTimerRegistry.cancel(onlyId)
        }

        fun openUnLockView() {
                val balanceInfo = UserPreferencesRepository.getInstance().getUserWallet().getWalletBalanceInfo()
                // These strings are only reported; the view is bound to the balance fields set by
                // isBalanceEnough.
                val balance = (balanceInfo?.getCoins() ?: 0).coerceAtLeast(0).toString()
                val rewardBalance =(balanceInfo?.getVouchers() ?: 0).coerceAtLeast(0).toString()

                val livingWallBalance = UserPreferencesRepository.getInstance().getUserWallet().getWalletBalanceInfo()
                val livingWallRewardBalance = (livingWallBalance?.getCoins() ?: 0).coerceAtLeast(0)+(livingWallBalance?.getVouchers() ?: 0).coerceAtLeast(0)

                // Chooses the reported button type from the combined balance; the comparison is
                // the same as in isBalanceEnough.
                var buttonType = if (livingWallRewardBalance >= getProcessContext().context.cost){
                        "pay_now_auto_or_manual"
                } else {
                        "recharge_now"
                }

                WalletEventReporter.report(
                        cid             = getProcessContext().context.chapterId,
                        balance         = balance,
                        rewardBalance   = rewardBalance,
                        paywallStyle    = "normal_halfscreen",
                        buttonType      = buttonType
                )

                // An existing view is shown again; a new view is created only when none exists.
                unlockView?.let { unlockView?.visibility = View.VISIBLE } ?: run {
                        if (getProcessContext().getActivity() != null) {
                        getProcessContext().getActivity()?.let {
                                unlockView =  UnLockView(
                                        context = it,
                                        dramaId = getProcessContext().context.dramaId,
                                        episodeId = getProcessContext().context.chapterId,
                                        costCoins = getProcessContext().context.cost,
                                        listener = UnlockEventListener(this)
                                )
                                unlockView?.bindData(balance = this@UnlockTask.balance, inviteStatus = this@UnlockTask.rewardBalance, normalPlayPopular = true)
                        }

                        // 同步注册到管理器
                        getProcessContext().getContainer()?.let {
                                unlockView?.let {unView->
                                        PayWallViewRegistry.add(
                                                container = it,
                                                view = unView,
                                                onlyId = onlyId
                                        )

                                        // Registration and retry timer use the same onlyId, so
                                        // removePayWallView clears both.
                                        PayWallTimerRegistry.schedule(onlyId,it,RetryLoadTask(this))
                                }
                        }
                        }
                }
        }
}
