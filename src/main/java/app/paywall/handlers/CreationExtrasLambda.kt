/*
 * Supplies the activity's default ViewModel CreationExtras on demand, as a function with no
 * arguments.
 */
package app.paywall.handlers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasLambda(private val act: FragmentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return act.defaultViewModelCreationExtras
    }
}
