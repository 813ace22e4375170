/*
 * Suspends while collecting the view model's error events, handing each to a ToastCollector for
 * the same view until the flow ends or is cancelled.
 */
package app.paywall.handlers

import com.white.light.valvora.paywall.ui.PaywallView
import kotlinx.coroutines.CoroutineScope

class ObserveToastCoroutine(val view: PaywallView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        view.viewModel.errorEventsFlow.collect(ToastCollector(view))
    }
}
