/*
 * Holds the shared listener set, guarded by synchronizing on the registry itself, plus a Handler
 * on the main looper.
 */
package oblanex;

import android.os.Handler;
import android.os.Looper;

import packcore.Logger;

import java.util.HashSet;

public final class ListenerRegistry {
   public static final Logger LOG = new Logger("AssetPackStateListenerRegistryV2");
   public final HashSet listeners = new HashSet();
   public final Handler handler = new Handler(Looper.getMainLooper());
}
