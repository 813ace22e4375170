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
        }
        return firstLaunchFlag
    }
}
