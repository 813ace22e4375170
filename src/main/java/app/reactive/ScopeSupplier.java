/*
 * Adapts a ScopeProvider to an RxJava Supplier by calling requestScope on every get. A thrown
 * LightweightException is returned as a CompletableError carrying it; any other exception
 * propagates out of get.
 */
package app.reactive;

import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.operators.completable.CompletableError;

public final class ScopeSupplier implements Supplier {

    public final ScopeProvider provider;

    public ScopeSupplier(ScopeProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() throws Throwable {
        ScopeProvider p = provider;
        try {
            return p.requestScope();
        } catch (LightweightException e) {
            return new CompletableError(e);
        }
    }
}
