// Stand-in for Google Play asset delivery (com.google.android.play:asset-delivery, not served
// here): the states of the packs asked for, by pack name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public abstract class AssetPackStates {
    public abstract Map<String, AssetPackState> packStates();

    public abstract long totalBytesToDownload();
}
