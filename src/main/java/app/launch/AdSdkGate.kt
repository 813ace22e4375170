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

    /** The ads kill switch: while "ad_sdk_disabled" is stored true, no ad SDK starts. */
    fun isSdkDisabled(): Boolean = getBoolean("ad_sdk_disabled", false)

    fun isEnabled(): Boolean = !isSdkDisabled()
}
