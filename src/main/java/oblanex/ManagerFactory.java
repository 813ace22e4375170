/*
 * Provider that builds a new AssetPackManagerImpl on each get around a lazily wrapped view of the
 * delegate, without resolving the delegate itself.
 */
package oblanex;

import playcore.DelegateProvider;
import playcore.DelegateWrapper;
import playcore.LazyProvider;
import playcore.Provider2;

public final class ManagerFactory implements Provider2 {
    public final DelegateProvider delegate;

    public ManagerFactory(DelegateProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        DelegateWrapper delegateWrapper = new DelegateWrapper(this.delegate);
        LazyProvider assetPackExtractorProvider = new LazyProvider(delegateWrapper);
        return new AssetPackManagerImpl(assetPackExtractorProvider);
    }
}
