/*
 * Runs with the result of a chapter unlock. It records the success, stores the returned coin and
 * voucher balances, shows a wallet toast, reports the unlock with the balance from before it, and
 * finally gives the UnLockView's callback result 1.
 */
package app.callback

import android.content.Context
import android.os.SystemClock
import com.white.light.valvora.R
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.unlock.impl.unlock.entity.UnlockEntity
import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView
import app.di.providers.WalletEventReporter
import appcontext.AppContextHolder
import stats.UnlockStats

class UnlockResultHandler(
    private val unLockView: UnLockView,
    private val beforeBalance: ProfileBase.WalletBalanceInfo
) :
    (UnlockEntity?) -> Unit {
    @Override
    override operator fun invoke(unlockEntity: UnlockEntity?) {
        // The chapter id is read once and reused for both the report and the callback.
        val currentChapterId = unLockView.chapterId
        UnlockStats.onUnlockSuccess()

        // 从解锁结果直接回写钱包余额
        val coins = unlockEntity?.coinsAfter ?: 0
        val vouchers = unlockEntity?.vouchersAfter ?: 0
        // A null entity or null field gives 0, and negatives are clamped, so a coinsAfter of -5 is
        // stored as 0.
        val safeCoins = if (coins >= 0) coins else 0
        val safeVouchers = if (vouchers >= 0) vouchers else 0
        val prefs = UserPreferencesRepository.HOLDER.getInstance()
        prefs.saveInt("user_coins", safeCoins)
        prefs.saveInt("user_vouchers", safeVouchers)
        // Stores time since boot, not wall-clock time.
        prefs.saveWalletUpdateTime(SystemClock.elapsedRealtime())
        // Throws if the application context is unset, after the balances have already been saved.
        val context: Context = AppContextHolder.application
            ?: throw UninitializedPropertyAccessException("application")
        val message = context.getString(R.string.wallet_display)
        UnLockView.showToast(message)
        WalletEventReporter.reportUnlock(currentChapterId, unLockView.putType, "success", beforeBalance)
        unLockView.callback?.onUnlockResult(1, unLockView.dramaId, currentChapterId)
    }
}
