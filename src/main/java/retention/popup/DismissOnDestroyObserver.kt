/*
 * Dismisses the retention dialog when the observed lifecycle reaches onDestroy, so the dialog does
 * not outlive its activity.
 */
package retention.popup

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class DismissOnDestroyObserver(private val dialog: RetentionDialog) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        dialog.dismissSafely()
    }
}
