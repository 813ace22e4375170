/*
 * Routes the network monitor's debug, info and warning logs into Logger3, replacing a null tag or
 * message with the text "null".
 */
package com.white.light.valvora.apm

import com.alibaba.sdk.android.networkmonitor.utils.Logger
import app.log.Logger3

class NetworkLogAdapter : Logger {
    override fun logd(tag: String?, msg: String?) {
        Logger3.debug(tag ?: "null", msg ?: "null")
    }

    override fun logi(tag: String?, msg: String?) {
        Logger3.log(tag ?: "null", 4, msg ?: "null", false)
    }

    override fun logw(tag: String?, msg: String?) {
        Logger3.log(tag ?: "null", 4, msg ?: "null", false)
    }
}
