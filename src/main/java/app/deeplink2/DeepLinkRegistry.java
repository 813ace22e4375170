/*
 * Passes a serialized match database and a list of cleanup hosts unchanged to the deeplinkdispatch
 * BaseRegistry constructor.
 */
package app.deeplink2;

import com.airbnb.deeplinkdispatch.BaseRegistry;

public final class DeepLinkRegistry extends BaseRegistry {

    public DeepLinkRegistry(byte[] databaseData, String[] cleanupHosts) {
        super(databaseData, cleanupHosts);
    }
}
