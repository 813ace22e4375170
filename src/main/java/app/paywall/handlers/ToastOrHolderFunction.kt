/*
 * Serves two uses, chosen by kind. Kind 0 shows a toast on the store activity only when given
 * true, and returns Unit. Any other kind passes the argument to the short-video holder's
 * onLoginResult and returns what that call returns.
 */
package app.paywall.handlers

import toast.ToastUtil
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

class ToastOrHolderFunction(private val target: Any, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val self = target as ValvoraStoreActivity
                // A null or non-Boolean argument throws here.
                val active = p1 as Boolean
                if (active) {
                    ToastUtil.show(self, self.getString(2131886566))
                }
                return Unit
            }
            else -> {
                // The argument is cast to a nullable Int, so null is passed through.
                return AUIShortVideoListViewHolder.onLoginResult(target as AUIShortVideoListViewHolder, p1 as Int?)
            }
        }
    }
}
