// Stand-in for Google Play asset delivery (com.google.android.play:asset-delivery, not served
// here): the Play Store delivers no asset packs on this machine, so every pack is absent.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    @NonNull
    public static synchronized AssetPackManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NoPacksManager();
        }
        return instance;
    }

    /** Knows no pack: a state request succeeds with no entry for any name, and no update comes. */
    private static final class NoPacksManager implements AssetPackManager {
        private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public Task<AssetPackStates> requestPackStates(List<String> packNames) {
            return Tasks.forResult(new AssetPackStates() {
                @Override
                public Map<String, AssetPackState> packStates() {
                    return Collections.emptyMap();
                }

                @Override
                public long totalBytesToDownload() {
                    return 0L;
                }
            });
        }

        @Override
        public void registerListener(@NonNull AssetPackStateUpdateListener listener) {
            // The listener is kept but never called here; the real manager reports each download's
            // progress to its listeners.
            listeners.add(listener);
        }
    }
}
