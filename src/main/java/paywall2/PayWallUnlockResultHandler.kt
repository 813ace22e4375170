/*
 * Successful unlock after a recharge. It stores the returned balances, hides loading, toasts,
 * records "success" and finishes the task with 2 or 1.
 */
package paywall2

import android.os.SystemClock
import appcontext.AppContextHolder
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.unlock.impl.unlock.entity.UnlockEntity
import stats.UnlockStats

internal class PayWallUnlockResultHandler(
    private val task: PayWallTask,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?
) : Function1<UnlockEntity?, Unit> {
    /**
     * The logged code and the completion code depend on auto-unlock status: 2 when enabled, else 1.
     */
    override fun invoke(unlockEntity: UnlockEntity?) {
        PayWallTask.logInfo(
            "Action:unLock: unLock success,close payWallView and callback ${if (UserPreferencesRepository.getInstance().isAutoUnlockStatus()) 2 else 1}"
        )

        // Null or negative balances are stored as 0: coinsAfter -3 gives 0, null gives 0, and 15
        // gives 15. Vouchers follow the same rule.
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
        // Uses elapsedRealtime, so the stamp counts from device boot and is not wall-clock time.
        repository.saveWalletUpdateTime(SystemClock.elapsedRealtime())
        UnlockStats.hideLoading()
        PayWallTask.showToast(AppContextHolder.application.getString(R.string.pp_unlock_success))

        task.recordEvent("success", walletBalanceInfo)

        // Auto-unlock status is read again here, not reused from the log line above.
        task.finishWithCode(if (repository.isAutoUnlockStatus()) 2 else 1)
    }
}
