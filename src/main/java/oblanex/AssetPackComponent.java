/*
 * Builds the object graph behind the asset pack API from one ContextModule: each factory is
 * wrapped with LazyProvider.of and passed to the factories that depend on it, so the locals are
 * created in dependency order. The only cycle runs through the DelegateProvider named delegate.
 * Many factories receive it while it is still empty, and it is filled with stateProviderFactory
 * once that exists. stateProviderFactory itself depends, through syncFactory and taskFactory, on
 * statesProvider, which already holds delegate. The results are the four public providers, all
 * assigned in the else branch.
 */
package oblanex;

import playcore.DelegateProvider;
import playcore.InstanceFactory;
import playcore.LazyProvider;

public final class AssetPackComponent {
    /**
     * Yields the object that AssetPackManagerProvider.getInstance casts to AssetPackManager2,
     * built by ManagerComponentFactory from assetPackManagerFactory.
     */
    public final LazyProvider managerProvider;
    public final LazyProvider serviceProvider;
    public final LazyProvider listenerProvider;
    public final LazyProvider sessionProvider;

    public AssetPackComponent(ContextModule contextModule) {
        // This single module instance is shared by every factory below that takes a module
        // argument.
        AssetPackModule assetPackModule = new AssetPackModule(contextModule);
        LazyProvider filesProvider = LazyProvider.of(new FilesFactory(assetPackModule));
        LazyProvider stateManagerProvider = LazyProvider.of(new StateManagerFactory(assetPackModule, filesProvider));
        // ExecutorFactory, ConfigFactory, FileSystemFactory, PlaceholderFactories and
        // StatusResolverFactory supply shared static instances rather than factories built here.
        LazyProvider executorProvider = LazyProvider.of(ExecutorFactory.instance);
        LazyProvider configProvider = LazyProvider.of(new AssetPackManagerProvider2(stateManagerProvider, filesProvider));
        LazyProvider storePriceProvider = LazyProvider.of(new StorePrice(assetPackModule, executorProvider, configProvider));
        LazyProvider contextProvider = LazyProvider.of(new ContextFactory(assetPackModule));
        // Created empty because it is handed to factories before the provider it forwards to can
        // be built; it is filled near the end of the constructor.
        DelegateProvider delegate = new DelegateProvider();
        LazyProvider storageProvider = LazyProvider.of(ConfigFactory.instance);
        StatesFactory statesFactory = new StatesFactory(stateManagerProvider, delegate, executorProvider, storageProvider);
        LazyProvider statesProvider = LazyProvider.of(statesFactory);
        LazyProvider providesFileSystemProvider = LazyProvider.of(FileSystemFactory.instance);
        AssetPackServiceProvider assetPackServiceProvider = new AssetPackServiceProvider(stateManagerProvider, delegate, providesFileSystemProvider, executorProvider, configProvider);
        LazyProvider assetPackServiceProvider2 = LazyProvider.of(assetPackServiceProvider);
        StorageBackedProvider storageBackedProvider = new StorageBackedProvider(stateManagerProvider);
        LazyProvider storageBackedProvider2 = LazyProvider.of(storageBackedProvider);
        SessionFactory sessionFactory = new SessionFactory(stateManagerProvider);
        LazyProvider sessionFactory2 = LazyProvider.of(sessionFactory);
        // Arguments fill AssetPackServiceFactory's fields in order, so its field named
        // managerProvider receives stateManagerProvider and its field named contextProvider
        // receives executorProvider.
        LazyProvider assetPackServiceFactory = LazyProvider.of(new AssetPackServiceFactory(stateManagerProvider, delegate, statesProvider, storageProvider, executorProvider, configProvider));
        LazyProvider sessionStoreFactory = LazyProvider.of(new SessionStoreFactory(stateManagerProvider, delegate));
        LazyProvider statusNotifierFactory = LazyProvider.of(new StatusNotifierFactory(stateManagerProvider, delegate, statesProvider, storageProvider, executorProvider));
        LazyProvider managerFactory = LazyProvider.of(new ManagerFactory(delegate));
        LazyProvider managerSourceProvider = LazyProvider.of(new ManagerSourceProvider(statesProvider, stateManagerProvider, managerFactory));
        LazyProvider componentSetFactory = LazyProvider.of(new ComponentSetFactory(statesProvider, delegate, assetPackServiceProvider2, storageBackedProvider2, sessionFactory2, assetPackServiceFactory, sessionStoreFactory, statusNotifierFactory, managerSourceProvider));
        LazyProvider placeholderFactory = LazyProvider.of(PlaceholderFactories.factory);
        LazyProvider statusResolverFactory = LazyProvider.of(StatusResolverFactory.instance);
        LazyProvider taskFactory = LazyProvider.of(new TaskFactory(assetPackModule, statesProvider, componentSetFactory, delegate, executorProvider, placeholderFactory, storageProvider, statusResolverFactory, configProvider));
        LazyProvider syncFactory = LazyProvider.of(new SyncFactory(contextProvider, taskFactory, executorProvider, assetPackModule, filesProvider, storageProvider, configProvider));
        LazyProvider stateProviderFactory = LazyProvider.of(new StateProviderFactory(assetPackModule, storePriceProvider, syncFactory));
        DelegateProvider delegateProvider = delegate;
        // A DelegateProvider may be filled only once; if a provider is already set, construction
        // stops with IllegalStateException.
        if (delegateProvider.provider != null) {
            throw new IllegalStateException();
        } else {
            // Filling delegate only after stateProviderFactory is built is what closes the cycle;
            // building stateProviderFactory needs statesProvider, which already holds delegate.
            delegateProvider.provider = stateProviderFactory;
            LazyProvider instanceFactory = LazyProvider.of(new InstanceFactory(assetPackModule));
            // The same assetPackManagerFactory feeds both managerProvider and the
            // StatesProviderFactory behind serviceProvider.
            LazyProvider assetPackManagerFactory = LazyProvider.of(new AssetPackManagerFactory(stateManagerProvider, delegate, taskFactory, providesFileSystemProvider, instanceFactory, statesProvider, executorProvider, placeholderFactory, storageProvider, configProvider));
            this.managerProvider = LazyProvider.of(new ManagerComponentFactory(assetPackModule, assetPackManagerFactory));
            LazyProvider assetPackExtractorProvider = LazyProvider.of(new AssetPackExtractorProvider(assetPackModule));
            LazyProvider assetPackStorageProvider = LazyProvider.of(new AssetPackStorageProvider(assetPackModule));
            StatesProviderFactory statesProviderFactory = new StatesProviderFactory(assetPackModule, stateManagerProvider, assetPackManagerFactory, assetPackExtractorProvider, assetPackStorageProvider);
            this.serviceProvider = LazyProvider.of(statesProviderFactory);
            // listenerProvider reuses the statesProvider and componentSetFactory instances that
            // taskFactory was built with, and shares assetPackStorageProvider with
            // serviceProvider.
            this.listenerProvider = LazyProvider.of(new ListenerSetFactory(statesProvider, componentSetFactory, assetPackStorageProvider));
            LazyProvider cleanupFactory = LazyProvider.of(new CleanupFactory(assetPackModule));
            // TaskSourceFactory also takes delegate, so sessionProvider reaches
            // stateProviderFactory through it as well.
            this.sessionProvider = LazyProvider.of(new TaskSourceFactory(statesProvider, executorProvider, configProvider, placeholderFactory, cleanupFactory, delegate, providesFileSystemProvider, statusResolverFactory));
        }
    }
}
