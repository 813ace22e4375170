/*
 * Supplies a fresh AssetPackExtractorImpl on every get call, built from the context held by the
 * given module.
 */
package oblanex;

import core.Provider2;

public final class AssetPackExtractorProvider implements Provider2 {
    public final AssetPackModule holder;

    public AssetPackExtractorProvider(AssetPackModule assetPackModule) {
        this.holder = assetPackModule;
    }

    @Override
    public final Object get() {
        return new AssetPackExtractorImpl(this.holder.contextHolder.context);
    }
}
