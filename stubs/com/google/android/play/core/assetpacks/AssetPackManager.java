// Stand-in for Google Play asset delivery (com.google.android.play:asset-delivery, not served
// here): the calls the app makes on the pack manager.
package com.google.android.play.core.assetpacks;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    Task<AssetPackStates> requestPackStates(List<String> packNames);

    void registerListener(@NonNull AssetPackStateUpdateListener listener);
}
