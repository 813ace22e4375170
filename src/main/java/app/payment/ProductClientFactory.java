/*
 * Builds a new purchase executor on each call by wiring a pack state store fed by ClientSupplier
 * into a repository, which together with an order clock forms the purchase host.
 */
package app.payment;

import payment.external.ExternalH5PurchaseExecutor;
import kotlin.jvm.functions.Function0;

public final class ProductClientFactory implements Function0 {
    @Override
    public final Object invoke() {
        ClientSupplier supplier = new ClientSupplier();
        PackStateStore service = new PackStateStore(supplier);
        return new ExternalH5PurchaseExecutor(new PurchaseHost(
            new PackRepository(service), new OrderClock()
        ));
    }
}
