package util

import android.util.Log

/** A throwable as one log string: its class, message and stack trace. */
fun Throwable.toLogString(): String = Log.getStackTraceString(this)
