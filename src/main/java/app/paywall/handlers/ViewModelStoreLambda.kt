/*
 * Returns the activity's ViewModelStore on demand, as a function with no arguments.
 */
package app.paywall.handlers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreLambda(private val act: FragmentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return act.viewModelStore
    }
}
