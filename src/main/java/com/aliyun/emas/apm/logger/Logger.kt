/*
 * A leveled logging contract for debug, error, info, verbose and warning, each optionally with a
 * throwable, plus getLogger for a named logger.
 */
package com.aliyun.emas.apm.logger

public interface Logger {
    fun d(message: String)
    fun d(message: String,e: Throwable?)
    fun e(message: String)
    fun e(message: String,e: Throwable?)
    fun getLogger(name: String): Logger
    fun i(message: String)
    fun i(message: String,e: Throwable?)
    fun v(message: String)
    fun v(message: String,e: Throwable?)
    fun w(message: String)
    fun w(message: String,e: Throwable?)
}
