// Stand-in for Google Play asset delivery (com.google.android.play:asset-delivery, not served
// here): told of a pack's state while it downloads.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
