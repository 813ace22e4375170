/*
 * Returns the activity's default ViewModelProvider.Factory, read again on each call, wherever a
 * factory supplier function is expected.
 */
package app.paywall.handlers

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 预编译 lambda：ComponentActivity 默认 ViewModel Factory 提供者。
 */
class ComponentActivityFactoryLambda(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
