package app.launch

import kvstore.KeyValueStore
import kvstore.KvManager
import kvstore.MMKVHolder

object AdSdkGate : KeyValueStore() {

    var firstLaunchChecked = false
    var firstLaunchFlag = false

    override fun getKVInstance(): MMKVHolder = KvManager.getStore(KvManager.KvKey.SIMPLE_CONFIG)

    fun isFirstLaunch(): Boolean {
        // The store is read once per process; later calls return the cached answer.
        if (!firstLaunchChecked) {
            firstLaunchFlag = !getBoolean("first_launch_recorded", false)
            firstLaunchChecked = true
            // Recorded at once, so the next process no longer counts as a first launch.
            if (firstLaunchFlag) saveBoolean("first_launch_recorded", true)
        }
        return firstLaunchFlag
    }

    /** Ad SDKs start only after the first launch, which is left to the app's own start-up. */
    fun isEnabled(): Boolean = !isFirstLaunch()

    /** The same gate, asked the other way round by the ad start-up task. */
    fun isSdkDisabled(): Boolean = !isEnabled()
}
