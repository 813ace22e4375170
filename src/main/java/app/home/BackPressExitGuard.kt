/*
 * Makes MainActivity need two back presses within 2000 ms to finish. The first press shows the
 * exit tip and records the time; the second disables this callback and finishes the activity. The
 * callback starts disabled, so it acts only after something enables it.
 */
package app.home

import androidx.activity.OnBackPressedCallback
import appcontext.AppContextHolder
import com.white.light.valvora.MainActivity
import com.white.light.valvora.R
import toast.ToastUtil

/**
 * 返回键退出防护（MainActivity 专属）
 */
class BackPressExitGuard(
    @JvmField val activity: MainActivity
) : OnBackPressedCallback(false) {

    @JvmField
    var lastBackPressTime: Long = 0

    override fun handleOnBackPressed() {
        val currentTime = System.currentTimeMillis()
        // E.g. presses at 10000 and 11500 ms are 1500 ms apart, so the activity finishes; at 12500
        // ms the gap would be 2500, so the tip shows again.
        if (currentTime - lastBackPressTime < 2000) {
            // 双击退出应用
            isEnabled = false
            activity.finish()
        } else {
            // 显示 Toast 提示
            val app = AppContextHolder.dramaApplication
            val context = if (app != null) app.applicationContext else AppContextHolder.application
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            ToastUtil.show(context, activity.getString(R.string.exit_app_tip))
            lastBackPressTime = System.currentTimeMillis()
        }
    }
}
