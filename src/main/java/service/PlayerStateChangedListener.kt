/*
 * The contract the player uses to call the unlock service. Each start method takes the hosting
 * activity and a container view where the flow shows its UI, and its result comes back only
 * through the given callback. createCheckLoginView instead returns its view and leaves placing it
 * to the caller.
 */
package service

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.paywall.handlers.ToastOrHolderFunction
import com.alivc.player.playerkits.shortvideolist.component.VipWallResultCallback
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import login.LoginCheckCallback
import paywall2.UnlockCallbackHandler
import tracking.EventBuilder

/** The unlock service: a locked episode's unlock flow, the VIP wall and the login check. */
interface PlayerStateChangedListener {
    /**
     * The episode is named by both dramaId and chapterId; entryName and eventBuilder may be null.
     */
    fun startUnLock(dramaId: String, chapterId: String, source: Int, activity: AppCompatActivity, view: FrameLayout, callback: UnlockCallbackHandler, entryName: String?, eventBuilder: EventBuilder?)

    fun startVipSubscription(dramaId: String, chapterId: String, source: Int, activity: AppCompatActivity, view: FrameLayout, callback: VipWallResultCallback)

    fun startLogin(chapterId: String, activity: AppCompatActivity, view: ViewGroup, callback: ToastOrHolderFunction)

    fun createCheckLoginView(activity: Activity, callback: LoginCheckCallback): CheckLoginView
}
