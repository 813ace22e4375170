/*
 * Assembles a new AssetPackManagerImpl on each get call from five injected providers. The storage,
 * state manager and extractor are resolved at once. The executor and files sources are not
 * resolved here; they are passed on wrapped in a LazyWrapper inside a CachedProvider.
 */
package oblanex;

import core.CachedProvider;
import core.LazyWrapper;
import core.Provider2;
import core.ValueProvider;

public final class AssetPackServiceProvider implements Provider2 {
    public final ValueProvider executorSource;
    public final CachedProvider filesProvider;
    public final CachedProvider sessionStoreProvider;
    public final CachedProvider stateManagerProvider;

    public AssetPackServiceProvider(CachedProvider stateManagerProvider, ValueProvider executorSource, CachedProvider filesProvider, CachedProvider sessionStoreProvider, CachedProvider extractorProvider) {
        this.stateManagerProvider = stateManagerProvider;
        this.executorSource = executorSource;
        this.filesProvider = filesProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.extractorProvider = extractorProvider;
    }

    @Override
    public final Object get() {
        Object storage = this.stateManagerProvider.get();
        // Wrapping defers the executor and files lookups until the manager asks for them, and each
        // get builds new wrappers, so every manager gets its own pair.
        LazyWrapper lazyExecutor = new LazyWrapper(this.executorSource);
        CachedProvider executorProvider = new CachedProvider(lazyExecutor);
        LazyWrapper lazyFiles = new LazyWrapper(this.filesProvider);
        CachedProvider cachedFilesProvider = new CachedProvider(lazyFiles);

        Object stateManager = this.sessionStoreProvider.get();
        Object extractor = this.extractorProvider.get();
        // Each cast throws ClassCastException if its provider returns another type.
        return new AssetPackManagerImpl((PackStorage) storage, executorProvider, cachedFilesProvider, (AssetPackStateManager) stateManager, (AssetPackExtractor) extractor);
    }

    public final CachedProvider extractorProvider;
}
