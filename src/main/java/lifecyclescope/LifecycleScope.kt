/*
 * Turns a Lifecycle into an AutoDispose scope that completes when the lifecycle reaches
 * ON_DESTROY.
 */
package lifecyclescope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import autodispose2.ScopeProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

/**
 * An AutoDispose scope bound to a [Lifecycle]: the scope ends when the lifecycle is destroyed, so a
 * subscription made through observeResult is disposed with its screen. Subscribe on the main thread.
 */
class LifecycleScope private constructor(private val lifecycle: Lifecycle) : ScopeProvider {

    /**
     * Each subscription to the scope registers its own observer. An already destroyed lifecycle
     * completes at once, because no ON_DESTROY event will come.
     */
    override fun requestScope(): CompletableSource = Completable.create { emitter ->
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onComplete()
            return@create
        }
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer is removed before completing, so nothing stays registered on
                    // the dead lifecycle.
                    lifecycle.removeObserver(this)
                    emitter.onComplete()
                }
            }
        }
        // Lifecycle.addObserver must run on the main thread, which is why subscribing has to
        // happen there.
        lifecycle.addObserver(observer)
    }

    companion object {
        @JvmStatic
        fun from(lifecycle: Lifecycle): LifecycleScope = LifecycleScope(lifecycle)

        /** The scope of a screen (an activity or fragment), as ActivityScopes.of names it. */
        @JvmStatic
        fun of(owner: LifecycleOwner): LifecycleScope = from(owner.lifecycle)
    }
}
