/*
 * Wraps a deferred call chosen by taskType: type 0 passes the argument and target to
 * BundleArgs.process, and any other type reports the argument through the target as a Reporter.
 */
package com.mbridge.msdk.setting

import reporting.Reporter

class TaskRunnable(val taskType: Int, target: Any?, argument: Any?) : Runnable {

    val target: Any?
    val argument: Any?

    override fun run() {
        when (taskType) {
            // Both casts fail at run time unless the argument is a String and the target is a
            // BundleArgs.
            BUNDLE_ARGS_PROCESS -> BundleArgs.process(
                argument as String, target as BundleArgs
            )
            else -> (target as Reporter).report(argument)
        }
    }

    companion object {
        const val BUNDLE_ARGS_PROCESS = 0
    }

    init {
        this.target = target
        this.argument = argument
    }
}
