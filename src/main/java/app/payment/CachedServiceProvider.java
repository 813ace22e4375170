/*
 * Lazily returns a CommerceApi instance for the current API client's base URL. The first call
 * creates it through the client registry and caches it in the shared HeaderStore.headers map under
 * a composite key, and later calls with the same base URL reuse it.
 */
package app.payment;

import java.util.LinkedHashMap;

import app.commerce.CommerceApi;
import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;
import textutil.TextJoiner;

import kotlin.jvm.functions.Function0;

public final class CachedServiceProvider implements Function0 {
    @Override
    public final Object invoke() {
        NetworkConfig apiClient = ApiClients.apiClient;
        String baseUrl = apiClient.baseUrl;
        Class commerceApiClass = CommerceApi.class;
        // One cached service instance per base URL and service class
        String key = TextJoiner.join(baseUrl, "_", commerceApiClass.getName());
        LinkedHashMap linkedHashMap = HeaderStore.headers;
        Object obj = linkedHashMap.get(key);
        // An entry under the key that is not a CommerceApi counts as missing and is replaced by a
        // newly created instance.
        Object object = obj instanceof CommerceApi ? obj : null;
        if (object == null) {
            Object ensureApi = ClientRegistry.getClient(apiClient).create(commerceApiClass);
            linkedHashMap.put(key, ensureApi);
            object = ensureApi;
        }
        return (CommerceApi) object;
    }
}
