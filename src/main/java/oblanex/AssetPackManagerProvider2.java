/*
 * Builds a new AssetPackExtractor on each get call from the objects two cached providers return,
 * cast to PackStorage and PackState.
 */
package oblanex;

import core.CachedProvider;
import core.Provider2;

public final class AssetPackManagerProvider2 implements Provider2 {
    public final CachedProvider managerProvider;
    public final CachedProvider stateProvider;

    public AssetPackManagerProvider2(CachedProvider managerProvider, CachedProvider stateProvider) {
        this.managerProvider = managerProvider;
        this.stateProvider = stateProvider;
    }

    @Override
    public final Object get() {
        // Each cast below throws ClassCastException if its provider returns another type.
        Object storage = this.managerProvider.get();

        Object state = stateProvider.get();
        return new AssetPackExtractor((PackStorage) storage, (PackState) state);
    }
}
