/*
 * Static, class-locked entry point that builds an AssetPackComponent for a Context and returns its
 * managerProvider result cast to AssetPackManager2.
 */
package oblanex;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AssetPackManagerProvider {
    @NonNull
    public synchronized static AssetPackManager2 getInstance(@NonNull Context context) {
        AssetPackComponent assetPackComponent = AssetPackComponentBuilder.build(context);
        return (AssetPackManager2) assetPackComponent.managerProvider.get();
    }
}
