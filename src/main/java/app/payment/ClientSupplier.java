package app.payment;

import kotlin.jvm.functions.Function0;

import payment.external.ExternalH5PurchaseExecutor;

public final class ClientSupplier implements Function0 {
    @Override
    public final Object invoke() {
        // Throws ClassCastException unless purchaseExecutor holds an ExternalH5PurchaseExecutor.
        return ((ExternalH5PurchaseExecutor) OrderManager.purchaseExecutor.getValue()).paymentMethodKey;
    }
}
