/*
 * Supplies a fresh AssetPackStorageImpl on every get call, built from the context held by the
 * given module.
 */
package oblanex;

import core.Provider2;

public final class AssetPackStorageProvider implements Provider2 {
    public final AssetPackModule holder;

    public AssetPackStorageProvider(AssetPackModule assetPackModule) {
        this.holder = assetPackModule;
    }

    @Override
    public final Object get() {
        return new AssetPackStorageImpl(this.holder.contextHolder.context);
    }
}
