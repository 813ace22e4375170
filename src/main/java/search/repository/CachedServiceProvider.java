/*
 * Returns a SearchApi client for the current ApiClients base URL. The client is created through
 * ClientRegistry when the shared HeaderStore.headers map holds none under its key, and it is
 * stored there for later calls.
 */
package search.repository;

import java.util.LinkedHashMap;

import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;

import kotlin.jvm.functions.Function0;

public final class CachedServiceProvider implements Function0 {
    @Override
    public final Object invoke() {
        LinkedHashMap headerStore = HeaderStore.headers;
        NetworkConfig baseUrl = ApiClients.apiClient;
        String serviceClassName = SearchApi.class.getName();
        // The base URL and the class name give the key ("<baseUrl>_search.repository.SearchApi"), so
        // each base URL caches its own client.
        String cacheKey = baseUrl.baseUrl + "_" + serviceClassName;
        LinkedHashMap map = HeaderStore.headers;
        Object internal = map.get(cacheKey);
        // A cached entry that is not a SearchApi counts as missing and is overwritten by a newly
        // created client.
        Object obj = internal instanceof SearchApi ? internal : null;
        SearchApi e = (SearchApi) obj;
        if (obj == null) {
            e = (SearchApi) ClientRegistry.INSTANCE.getClient(baseUrl).create(SearchApi.class);
            map.put(cacheKey, e);
        }
        return e;
    }
}
