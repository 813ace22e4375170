/*
 * Turns one entry of an adapter-status map into a single log line. It reads the entry's value as
 * an AdapterStatus twice, once for its initialization state and once for its description, and
 * joins them after the key.
 */
package ad.rewarded;

import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class AdapterStatusFormatter implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Object key = entry.getKey();
        AdapterStatus.State initializationState = ((AdapterStatus) entry.getValue()).getInitializationState();
        String description = ((AdapterStatus) entry.getValue()).getDescription();
        return "key:" + key + " value: " + initializationState + ":" + description;
    }
}
