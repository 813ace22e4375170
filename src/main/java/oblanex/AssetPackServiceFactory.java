/*
 * Provider that builds a new TaskRunner on each get call from six dependencies. Four are resolved
 * at once and cast to PackStorage, SessionStore, ErrorMapper and StatusMapper. The listener holder
 * and the storage provider are only wrapped in DelegateWrapper and LazyProvider, so they are
 * resolved later, when TaskRunner uses the wrappers.
 */
package oblanex;

import playcore.DelegateProvider;
import playcore.DelegateWrapper;
import playcore.LazyProvider;
import playcore.Provider2;

public final class AssetPackServiceFactory implements Provider2 {
    public final LazyProvider managerProvider;
    public final DelegateProvider listenerHolder;
    public final LazyProvider statesProvider;
    public final LazyProvider storageProvider;
    /**
     * As AssetPackComponent wires it, this field receives executorProvider, and get casts its
     * result to ErrorMapper.
     */
    public final LazyProvider contextProvider;
    public final LazyProvider configProvider;

    public AssetPackServiceFactory(LazyProvider managerProvider, DelegateProvider listenerProvider, LazyProvider statesProvider, LazyProvider storageProvider, LazyProvider contextProvider, LazyProvider configProvider) {
        this.managerProvider = managerProvider;
        this.listenerHolder = listenerProvider;
        this.statesProvider = statesProvider;
        this.storageProvider = storageProvider;
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        PackStorage storage = (PackStorage) this.managerProvider.get();
        // Wrapping instead of calling get leaves listenerHolder unresolved until the wrapper is
        // used.
        DelegateWrapper listenerWrapper = new DelegateWrapper(this.listenerHolder);
        LazyProvider lazyListener = new LazyProvider(listenerWrapper);
        SessionStore sessionStore = (SessionStore) this.statesProvider.get();
        DelegateWrapper storageWrapper = new DelegateWrapper(this.storageProvider);
        LazyProvider lazyStorage = new LazyProvider(storageWrapper);
        ErrorMapper errorMapper = (ErrorMapper) this.contextProvider.get();
        StatusMapper statusMapper = (StatusMapper) this.configProvider.get();
        return new TaskRunner(storage, lazyListener, sessionStore, lazyStorage, errorMapper, statusMapper);
    }

}
