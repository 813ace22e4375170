/*
 * Adapts an AndroidX Lifecycle to AutoDispose. The scope is a CompletableSubject that completes on
 * ON_DESTROY, and its completion disposes the streams bound to this scope.
 */
package scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.subjects.CompletableSubject

/** An AutoDispose scope that ends when [lifecycle] is destroyed. */
class LifecycleScope(lifecycle: Lifecycle) : ScopeProvider {
    private val end = CompletableSubject.create()

    init {
        // A lifecycle that is already destroyed completes at once, since no ON_DESTROY event would
        // arrive; the subject replays completion to later subscribers.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) end.onComplete()
        else lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) end.onComplete()
        })
    }

    override fun requestScope(): CompletableSource = end
}
