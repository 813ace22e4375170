package com.applovin.impl

import app.log.Logger3

/** The outlined "message + value, then log" helper its callers share. */
object I_2 {
    @JvmStatic
    fun c(message: String, level: Int, value: Any?, tag: String, onlineDebug: Boolean) =
        Logger3.d(tag, level, message + value, onlineDebug)
}
