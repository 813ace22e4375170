/*
 * Builds a new PurchaseExecutor on each call by wiring EnvironmentProvider into PackStateStore,
 * then PackRepository, then PurchaseHost together with an OrderClock.
 */
package app.payment

import app.billing.PurchaseExecutor

internal class PaymentFlowFactory : () -> PurchaseExecutor {
    override fun invoke(): PurchaseExecutor {
        val packSource = EnvironmentProvider(0)
        val packStateStore = PackStateStore(packSource)
        val packRepository = PackRepository(packStateStore)
        val orderClock = OrderClock()
        val purchaseHost = PurchaseHost(packRepository, orderClock)
        return PurchaseExecutor(purchaseHost)
    }
}
