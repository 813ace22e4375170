/*
 * Handles the wallet fetch started by UnlockTask.execute. A null wallet or an error falls back to
 * the unlock view. With auto-unlock on, an affordable balance starts the unlock and a short one
 * opens the paywall. With it off, the choice is left to handleBlockLogic. In every non-null case,
 * isBalanceEnough also stores the clamped balances on the task for the view.
 */
package paywall2

import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository

class WalletCallback(val task: UnlockTask) : LoginCallback<ProfileBase.ProfileWallet>{
    override fun onResult(data: ProfileBase.ProfileWallet?) {
        val profileWallet = data
        if(profileWallet == null) {
            UnlockTask.log("Action:requestUserWallet: check network waller success but data not is ProfileBase.ProfileWallet,open unLockView")
            task.openUnLockView()
            return
        }
        UnlockTask.log("Action:requestUserWallet: check network waller success")
        // A null auto-unlock status is treated as off and takes the handleBlockLogic branch.
        if(UserPreferencesRepository.getInstance().isAutoUnlockStatus() == true){
            UnlockTask.log("Action:requestUserWallet: check network waller success,check isAutoUnLock is true")
            if(task.isBalanceEnough(profileWallet.walletBalanceInfo)){
                UnlockTask.log("Action:requestUserWallet: check network waller success,check isAutoUnLock is true,check wallet is enough,start unlock")
                task.startUnlock()
            } else {
                UnlockTask.log("Action:requestUserWallet: check network waller success,check isAutoUnLock is true,check wallet not enough,open payWallView")
                task.openPayWallView()
            }
        } else {
            UnlockTask.log("Action:requestUserWallet: check network waller success,check isAutoUnLock is false,enter handleBlockLogic() handler")
            task.handleBlockLogic(task.isBalanceEnough(profileWallet.walletBalanceInfo))
        }
    }

    /**
     * The error code and message are not used, and the unlock view is shown with whatever balances
     * the task already holds.
     */
    override fun onError(errorCode: Int, message: String?) {
        UnlockTask.log("Action:requestUserWallet: check network waller error,open unLockView")
        task.openUnLockView()
    }
}
