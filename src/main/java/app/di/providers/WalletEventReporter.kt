package app.di.providers

import app.report.ReportUtil
import com.white.light.valvora.login.model.ProfileBase

/** Analytics of the unlock panels: an unlock with auto-unlock switched on, an unlock's outcome, the panel shown. */
object WalletEventReporter {
    fun reportUnlock(chapterId: String, coins: Int, isPartial: Boolean) {
        ReportUtil.report("unlock_chapter", mapOf("chapter_id" to chapterId, "coins" to coins, "auto_unlock" to isPartial))
    }

    /** An unlock's outcome ("success"/"fail") with the wallet as it was before the unlock. */
    fun report(cid: String, cost: Int, event: String, lastWallet: ProfileBase.WalletBalanceInfo?) {
        ReportUtil.report("unlock_result", mapOf("chapter_id" to cid, "coins" to cost, "result" to event,
            "balance" to lastWallet?.coins, "reward_balance" to lastWallet?.vouchers))
    }

    /** The unlock panel shown, with the balance and the button it offers. */
    fun report(cid: String, balance: String, rewardBalance: String, paywallStyle: String, buttonType: String) {
        ReportUtil.report("show_unlock_panel", mapOf("chapter_id" to cid, "balance" to balance,
            "reward_balance" to rewardBalance, "paywall_style" to paywallStyle, "button_type" to buttonType))
    }
}
