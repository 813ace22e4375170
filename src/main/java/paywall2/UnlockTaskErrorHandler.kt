/*
 * Error-code failure of an UnlockTask unlock. It always records "fail" first, then either opens
 * the pay wall for a top-up or shows an error toast.
 */
package paywall2

import com.white.light.valvora.login.model.ProfileBase
import app.log.Logger3

internal class UnlockTaskErrorHandler(
    private val task: UnlockTask,
    private val walletBalanceInfo: ProfileBase.WalletBalanceInfo?,
) : Function2<Throwable, Int?, Unit> {
    override fun invoke(exception: Throwable, errorCode: Int?) {
        // Logs directly under the "UnLockTask" tag, then again through UnlockTask.log in each
        // branch.
        Logger3.log("UnLockTask", 12, "Action:unLock:start unlock error", false)
        // 上报失败事件
        task.reportUnlockEvent("fail", walletBalanceInfo)

        // 区分错误码：921005表示金币不足，引导充值；其他错误显示提示
        if (errorCode == 921005) {
            // 金币不足（错误码921005）
            UnlockTask.log("Action:unLock:start unlock error ,errorCode=921005  wallet not enough,open payWallView")
            task.openPayWallView()
        } else {
            // 其他错误
            UnlockTask.log("Action:unLock:start unlock error,show error Toast")
            task.showErrorToast()
        }
    }

}
