/*
 * Player event listener that, when the first chapter starts, releases the floating window manager
 * and then unregisters itself from the ad bridge. It ignores every other player event.
 */
package floatingwindow

import app.paywall.ads.AdSdkBridge
import app.paywall.ads.PlayerEventListener
import locator.ServiceLocator

class FirstChapterStartListener(
    private val manager: FloatingWindowManager
) : PlayerEventListener {

    override fun onEnterPlayer() {
    }

    override fun onExitPlayer() {
    }

    override fun onFirstChapterStart() {
        // 先释放资源
        manager.release()
        // 解注册监听
        ServiceLocator.get(AdSdkBridge::class.java)?.unregisterAdListener(this)
    }

    override fun onPlayStart(autoPlay: Boolean) {
    }

    override fun onPlayPause() {
    }

}
