package com.alivc.player.playerkits.shortvideolist.utils

import app.log.Logger3

/**
 * Short-video list log lines: the caller's class and hash, a tag, then the values.
 */
object SLog {
    fun i(owner: Any, tag: String, vararg values: Any?) {
        Logger3.i("shortvideo", "${owner.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(owner))} $tag ${values.joinToString(" ")}")
    }

    fun w(owner: Any, message: String) {
        Logger3.w("shortvideo", "${owner.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(owner))} $message")
    }
}
