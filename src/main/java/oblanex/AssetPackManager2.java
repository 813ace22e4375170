/*
 * Interface returned by AssetPackManagerProvider.getInstance: a nullable pack location, pack-state
 * requests answered through a Task, and state listener registration.
 */
package oblanex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.List;

import listener.StateListener;

public interface AssetPackManager2 {
    @Nullable
    PackLocation getPackLocation();

    Task<AssetPackStates> requestPackStates(List<String> packs);

    public abstract void registerListener(@NonNull StateListener listener);

    public abstract void unregisterListener(@NonNull StateListener listener);
}
