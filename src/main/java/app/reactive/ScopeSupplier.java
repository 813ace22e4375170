package app.reactive;

import completables.ErrorWrapper;
import suppliers.ThrowingSupplier;

public final class ScopeSupplier implements ThrowingSupplier {

    public final ScopeProvider provider;

    public ScopeSupplier(ScopeProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() throws Exception {
        ScopeProvider p = provider;
        try {
            return p.requestScope();
        } catch (LightweightException e) {
            return new ErrorWrapper(e);
        }
    }
}
