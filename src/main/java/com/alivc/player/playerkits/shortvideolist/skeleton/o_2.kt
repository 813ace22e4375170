package com.alivc.player.playerkits.shortvideolist.skeleton

import app.log.Logger3

/** The outlined "message + value, then log" helper its callers share. */
object o_2 {
    @JvmStatic
    fun a(message: String, value: Any?, level: Int, tag: String, onlineDebug: Boolean) =
        Logger3.d(tag, level, message + value, onlineDebug)
}
