package app.payment;

import kotlin.jvm.functions.Function0;

import payment.external.ExternalH5PurchaseExecutor;

public final class ClientSupplier implements Function0 {
    @Override
    public final Object invoke() {
        // The store key of the payment method the web checkout was started with.
        return ((ExternalH5PurchaseExecutor) OrderManager.externalH5Executor.getValue()).getPaymentMethodKey();
    }
}
