/*
 * Returns a PackManager API client, creating it on first use and caching it in HeaderStore.headers
 * under the base URL, an underscore and the class name.
 */
package valvora.provider;

import text.TextJoiner;

import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class LazyInstanceProvider implements Function0 {
    @Override
    public final Object invoke() {
        LinkedHashMap headers = HeaderStore.headers;
        NetworkConfig config = ApiClients.apiClient;
        String s = TextJoiner.join(config.baseUrl, "_", PackManager.class.getName());
        Object createApi = headers.get(s);
        // A cached entry of another type counts as missing, so a fresh client is created and
        // overwrites it.
        if (!(createApi instanceof PackManager)) {
            createApi = null;
        }
        if (createApi == null) {
            createApi = ClientRegistry.getClient(config).create(PackManager.class);
            headers.put(s, createApi);
        }
        return (PackManager) createApi;
    }
}
