/*
 * Supplies the activity's default ViewModelProvider.Factory on each call, read from the activity
 * held as a ComponentActivity, which FragmentActivity extends.
 */
package app.paywall.handlers

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(activity: FragmentActivity) : Function0<ViewModelProvider.Factory> {
    val activity: ComponentActivity = activity

    public override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
