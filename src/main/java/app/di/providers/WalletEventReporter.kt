package app.di.providers

import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import com.white.light.valvora.login.model.ProfileBase
import locator.ServiceLocator

/** Analytics of the unlock panels: an unlock with auto-unlock switched on, an unlock's outcome, the panel shown. */
object WalletEventReporter {
    /** The event bridge the unlock panels report through, looked up on first use. */
    @JvmField
    val lazyValue: Lazy<AdSdkBridge?> = lazy { ServiceLocator.get(AdSdkBridge::class.java) }

    /** The coins panel closed: [unlocked] tells whether the episode was unlocked first. */
    @JvmStatic
    fun report(unlockId: String, unlockSource: String, unlocked: Boolean) {
        lazyValue.value?.onEvent("unlock_popup_close", null, mapOf("unlock_id" to unlockId, "unlock_source" to unlockSource, "is_unlocked" to unlocked))
    }

    /** An unlock's [result], with the wallet before it ([before]) beside the one saved after. */
    @JvmStatic
    fun reportUnlock(chapterId: String, putType: String, result: String, before: ProfileBase.WalletBalanceInfo?) {
        ReportUtil.report("unlock_chapter_result", mapOf("chapter_id" to chapterId, "put_type" to putType, "result" to result,
            "coins_before" to before?.coins, "vouchers_before" to before?.vouchers), 4)
    }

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
