/*
 * Provider that resolves a PackStorage and wraps it in a new SessionImpl on each get;
 * AssetPackComponent supplies stateManagerProvider as its source.
 */
package oblanex;

import playcore.LazyProvider;
import playcore.Provider2;

public final class SessionFactory implements Provider2 {
    public final LazyProvider storageProvider;

    public SessionFactory(LazyProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public final Object get() {
        PackStorage storage = (PackStorage) this.storageProvider.get();
        return new SessionImpl(storage);
    }
}
