/*
 * One callback class that dispatches on kind and casts first, second and value to what that branch
 * expects. Kind 0 is an UnlockTask unlock success with (task, wallet info, UnlockEntity). Kind 1
 * forwards a chapter unlock result to the short-video view holder. Any other kind is an
 * unauthenticated order creation with (CreateOrderParams, OrderResultHandler, Throwable). A caller
 * that pairs kind with the wrong arguments gets a ClassCastException.
 */
package paywall2

import android.os.SystemClock
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.unlock.impl.unlock.entity.UnlockEntity
import app.log.Logger3
import app.payment.CreateOrderParams
import app.payment.OrderManager
import app.payment.OrderResult
import app.payment.OrderResultHandler

class UnlockCallbackHandler(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // These casts do not allow null; a null first here throws.
                val task = first as UnlockTask
                val walletBalanceInfo = second as ProfileBase.WalletBalanceInfo?
                val unlockEntity = value as UnlockEntity?
                UnlockTask.log("Action:unLock:start unlock success")
                
                // Null or negative balances become 0: coinsAfter -3 gives 0. This branch neither
                // hides loading nor shows a toast.
                val coinsAfter = unlockEntity?.coinsAfter
                val newCoins = when {
                    coinsAfter != null -> if (coinsAfter < 0) 0 else coinsAfter
                    else -> 0
                }
                val vouchersAfter = unlockEntity?.vouchersAfter
                val newVouchers = when {
                    vouchersAfter != null -> if (vouchersAfter < 0) 0 else vouchersAfter
                    else -> 0
                }

                val repository = UserPreferencesRepository.getInstance()
                repository.saveInt("user_coins", newCoins)
                repository.saveInt("user_vouchers", newVouchers)
                // elapsedRealtime counts from boot, matching PayWallUnlockResultHandler's stamp.
                repository.saveWalletUpdateTime(SystemClock.elapsedRealtime())
                
                // 上报成功事件
                task.reportUnlockEvent("success", walletBalanceInfo)
                // 据自动解锁状态决定返回码
                task.fail(
                    if (UserPreferencesRepository.getInstance().isAutoUnlockStatus()) {
                        2
                    } else {
                        1
                    }
                )
            }
            1 -> {
                // value may be null; the view holder receives it unchanged.
                AUIShortVideoListViewHolder.onUnlockResult(first as ChapterBasicInfo, second as AUIShortVideoListViewHolder, value as Int?)
            }
            else -> {
                // Every kind other than 0 and 1 lands here, so value must be a Throwable.
                invokeOnUnAuthenticated(value as Throwable)
            }
        }
    }

    private fun invokeOnUnAuthenticated(exception: Throwable) {
        val createOrderParams = first as CreateOrderParams
        val orderResultHandler = second as OrderResultHandler
        val userId = UserPreferencesRepository.getInstance().getUserId()
        // The line combines the local user id, the order manager's app user id and the product id,
        // so one entry links the account to the failed order.
        val str =
            "createOrder UnAuthenticated,uid=$userId,appUserId=${OrderManager.getAppUserId()},productId=${createOrderParams.productId}"
        Logger3.info("PaymentFlowManager", str)
        OrderManager.logError(str)
        // exception.message may be null and is passed as is.
        orderResultHandler(OrderResult.UnAuthenticatedResult(exception.message))
    }
}
