/*
 * Logger that forwards each call to an ApmLogger2 created with the same tag. A child logger's tag
 * is this tag joined to the child tag with a dash: tag "apm" and child "net" give "apm-net". An
 * empty child tag returns this same instance.
 */
package com.aliyun.emas.apm

import android.text.TextUtils
import com.aliyun.emas.apm.logger.Logger

/**
 * 日志管理器
 */

class ApmLogger(private val tag: String) : Logger {
    private val delegate = ApmLogger2(tag)

    /**
     * 设置是否输出调试日志
     */
    fun setVerbose(on: Boolean) {
        // After setLevel, disabled stays true until setDisabled(false), so this toggle is ignored.
        // When it is not ignored, on selects level 2 and off selects level 4.
        if (disabled) return
        ApmLogger2.setLevel(if (on) 2 else 4)
    }

    override fun d(msg: String) {
        delegate.verbose(msg)
    }

    override fun e(msg: String) {
        delegate.error(msg)
    }

    override fun getLogger(tag: String): Logger {
        return if (TextUtils.isEmpty(tag)) this else ApmLogger("${this.tag}-$tag")
    }

    override fun i(msg: String) {
        delegate.info(msg)
    }

    override fun v(msg: String) {
        delegate.debug(msg)
    }

    override fun w(msg: String) {
        delegate.warn(msg)
    }

    override fun d(msg: String, e: Throwable?) {
        delegate.verbose(msg, e)
    }

    override fun e(msg: String, e: Throwable?) {
        delegate.error(msg, e)
    }

    override fun i(msg: String, e: Throwable?) {
        delegate.info(msg, e)
    }

    override fun v(msg: String, e: Throwable?) {
        delegate.debug(msg, e)
    }

    override fun w(msg: String, e: Throwable?) {
        delegate.warn(msg, e)
    }

    companion object {
        private var disabled: Boolean = false

        fun setDisabled(disabled: Boolean) {
            this.disabled = disabled
        }

        fun setLevel(level: Int) {
            ApmLogger2.setLevel(level)
            // Marks the level as explicitly chosen, so later setVerbose calls cannot override it.
            setDisabled(true)
        }
    }
}
