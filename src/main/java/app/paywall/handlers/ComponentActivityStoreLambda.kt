/*
 * Returns the activity's ViewModelStore, read again on each call, wherever a store supplier
 * function is expected.
 */
package app.paywall.handlers

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 预编译 lambda：ComponentActivity ViewModelStore 提供者。
 */
class ComponentActivityStoreLambda(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
