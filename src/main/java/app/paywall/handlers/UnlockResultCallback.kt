/*
 * Handles an unlock result by type. Type 0 passes the product Pair and the adapter in extra to
 * VipSubscriptionWallView.applyProductPair and returns its value. Any other type treats owner as
 * UnlockHandler, extra as wallet info and result as an UnlockEntity. It stores the new coin and
 * voucher balances, notifies wallet listeners, shows the success toast, records a success event
 * and completes the flow, returning Unit.
 */
package app.paywall.handlers

import adapter.ProductListAdapter2 as VipProductAdapter
import android.os.SystemClock
import com.white.light.valvora.R
import com.white.light.valvora.login.model.UserPreferencesRepository as AccountPreferences
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView
import com.white.light.valvora.unlock.impl.unlock.entity.UnlockEntity
import appcontext.AppContextHolder as AppGlobals
import flow.node.FlowState
import paywall2.PayWallHelper as UnlockHandler
import wallet.WalletChangeNotifier

/**
 * 解锁结果回调：type 0 交给 VipSubscriptionWallView 处理；
 * 其余类型在解锁成功后保存最新余额、提示成功并回调结果。
 */
@Suppress("DEPRECATION")
class UnlockResultCallback(
    private val type: Int,
    private val owner: Any,
    private val extra: Any?
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (type) {

            0 -> {
                return VipSubscriptionWallView.applyProductPair(
                    owner as VipSubscriptionWallView,
                    extra as VipProductAdapter,
                    result as Pair<*, *>
                )
            }

            else -> {
                val handler = owner as UnlockHandler
                val walletInfo = extra as ProfileBase.WalletBalanceInfo?
                val result = result as UnlockEntity?

                val accountPref = AccountPreferences.getInstance()
                // mode is logged and completes the flow: 2 when auto-unlock is on, otherwise 1.
                val mode = if (accountPref.isAutoUnlockStatus()) 2 else 1
                UnlockHandler.log("Action:unLock: unLock success,close payWallView and callback $mode")
                // A null result or a negative after-value is stored as 0. For example, null gives
                // 0, -3 gives 0 and 120 gives 120.
                val realCoins = (result?.coinsAfter ?: 0).coerceAtLeast(0)
                val realVouchers = (result?.vouchersAfter ?: 0).coerceAtLeast(0)

                val prefs = AccountPreferences.getInstance()
                prefs.saveInt("user_coins", realCoins)
                prefs.saveInt("user_vouchers", realVouchers)
                // elapsedRealtime counts from boot, so this time compares only within one boot and
                // is not a calendar time.
                prefs.saveWalletUpdateTime(SystemClock.elapsedRealtime())

                // Called after both balances and the time are saved, so anything reading the
                // preferences on this notice finds the new values.
                WalletChangeNotifier.notifyChanged()

                val msg = AppGlobals.application.getString(R.string.pp_unlock_success)

                UnlockHandler.showToast(msg)

                // The wallet info from extra is passed along unchanged and may be null.
                handler.recordEvent("success", walletInfo)

                // Completion comes last, after the balances are stored and the toast and event are
                // issued.
                handler.processContext.globalCallback(FlowState.Completed(mode))
            }
        }
        return Unit
    }
}
