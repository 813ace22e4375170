/*
 * Dispatches on mode to one of six actions against target, which must have the type each branch
 * casts to. Modes 2 to 4 and the fallback hand target to the named method of its own type.
 */
package app.callback

import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.applovin.impl.z1_2
import com.unity3d.services.banners.BannerView
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import crashshield.CrashShieldHandler

class RunnableTask(private val target: Any?, private val mode: Int) :
    Runnable {

    /**
     * Maps to mode 5, which reaches the else branch.
     */
    constructor(func: com.facebook.h_2.b_2, i: Long, j: Long) : this(func, 5)

    @Override
    override fun run() {
        when (mode) {
            0 -> {
                val view = target as CheckLoginView
                // Skips the image change once the view has left the window.
                if (view.isAttachedToWindow) {
                    view.ivClose.setImageResource(2131165694)
                }
            }

            1 -> {
                val widget = target as com.facebook.login.widget.a_2
                // Does nothing once the crash shield flags this class, and any throw is handed to
                // the shield instead of escaping run.
                if (!CrashShieldHandler.isCrashing(com.facebook.login.widget.a_2::class.java)) {
                    try {
                        widget.a()
                    } catch (e: Throwable) {
                        CrashShieldHandler.handleThrowable(com.facebook.login.widget.a_2::class.java, e)
                    }
                }
            }

            2 -> AUIShortVideoListViewHolder.E(target as AUIShortVideoListViewHolder)
            3 -> z1_2.D(target as z1_2)
            4 -> BannerView.a(target as BannerView)
            else -> ((target as com.facebook.h_2.b_2) as com.facebook.h_2.f_2).b()
        }
    }
}
