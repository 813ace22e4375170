/*
 * Returns the activity's default CreationExtras, read again on each call, wherever an extras
 * supplier function is expected.
 */
package app.paywall.handlers

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * 预编译 lambda：ComponentActivity 默认 ViewModel CreationExtras 提供者。
 */
class ComponentActivityExtrasLambda(
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
