/*
 * Abstract snapshot of pack states keyed by pack name plus a total download size, with a static
 * factory that decodes one from a Bundle.
 */
package oblanex;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AssetPackStates {
    public AssetPackStates() {
    }

    public abstract Map<String, AssetPackState> getPackStates();

    public abstract long getTotalBytesToDownload();

    public static PackStatesImpl fromBundle(Bundle bundle, ErrorMapper errorMapper, StatusMapper statusMapper, StatusResolver statusResolver) {
        // The bundle must hold a pack_names list, because getStringArrayList returns null when the
        // key is absent.
        List<String> packNames = bundle.getStringArrayList("pack_names");
        HashMap<String, AssetPackState> states = new HashMap<>();
        for(int i = 0; i < packNames.size(); ++i) {
            String packName = packNames.get(i);
            // Each state is decoded from the same bundle with the pack name as selector; a
            // repeated name replaces its earlier entry.
            states.put(packName, AssetPackState.c(bundle, packName, errorMapper, statusMapper, statusResolver));
        }
        long totalBytesToDownload = bundle.getLong("total_bytes_to_download");
        return new PackStatesImpl(states, totalBytesToDownload);
    }
}
