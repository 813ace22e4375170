/*
 * Builds an AssetPackManager from injected providers. Storage, state store, listener registry and
 * package helper come from contextProvider, cacheProvider, dispatcherProvider and helperProvider,
 * each cast to its expected type, so a provider returning the wrong type fails with
 * ClassCastException at the cast. The service and executor providers the manager receives are not
 * taken from injected fields directly; they are rebuilt on each call from config and
 * listenerProvider.
 */
package oblanex;

import packcore.ContextProvider;
import packcore.ContextSource;
import packcore.PackageInfoHelper;
import packcore.Provider;
import packcore.Provider2;

public final class AssetPackManagerFactory implements Provider2 {

   public final Provider contextProvider;
    public final ContextSource config;
    public final Provider cacheProvider;
    public final Provider dispatcherProvider;
   public final Provider helperProvider;
   public final Provider storeProvider;
   public final Provider executorProvider;
   public final Provider stateProvider;
    public final Provider listenerProvider;
    public final Provider cleanupProvider;

   public AssetPackManagerFactory(Provider contextProvider, ContextSource config, Provider cacheProvider, Provider dispatcherProvider, Provider helperProvider, Provider storeProvider, Provider executorProvider, Provider stateProvider, Provider listenerProvider, Provider cleanupProvider) {
      this.contextProvider = contextProvider;
      this.config = config;
      this.cacheProvider = cacheProvider;
      this.dispatcherProvider = dispatcherProvider;
      this.helperProvider = helperProvider;
      this.storeProvider = storeProvider;
      this.executorProvider = executorProvider;
      this.stateProvider = stateProvider;
      this.listenerProvider = listenerProvider;
      this.cleanupProvider = cleanupProvider;
   }

   /**
    * Each call constructs a new AssetPackManager; whether its dependencies are shared depends on
    * what the injected providers return.
    */
   @Override
   public final Object get() {
       Provider storageProvider = this.contextProvider;
       PackStorage storage = (PackStorage)storageProvider.get();
       // config is wrapped in a ContextProvider and then a Provider, giving the manager the
       // serviceProvider it later casts to PackService.
       ContextProvider configSource = new ContextProvider(this.config);
       Provider serviceProvider = new Provider(configSource);
       PackStateStore stateStore = (PackStateStore)this.cacheProvider.get();
       ListenerRegistry registry = (ListenerRegistry)this.dispatcherProvider.get();
       PackageInfoHelper helper = (PackageInfoHelper)this.helperProvider.get();
       SessionStore sessionStore = (SessionStore)this.storeProvider.get();
       SessionCallbacks sessionCallbacks = (SessionCallbacks)this.executorProvider.get();
       Placeholder placeholder = (Placeholder)this.stateProvider.get();
       ContextProvider listenerSource = new ContextProvider(this.listenerProvider);
       // The manager's executorProvider is built from listenerProvider; the field named
       // executorProvider is cast to SessionCallbacks instead.
       Provider managerExecutorProvider = new Provider(listenerSource);
       CleanupScheduler cleanupScheduler = (CleanupScheduler)this.cleanupProvider.get();
       Object log = AssetPackManager.LOG;
       return new AssetPackManager(storage, serviceProvider, stateStore, registry, helper, managerExecutorProvider);
   }
}
