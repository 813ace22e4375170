/*
 * Returns one ApiInterface client per base URL, cached in the shared HeaderStore map under a key
 * built from the base URL, "_" and the interface name.
 */
package app.di.lazy;

import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;

import strings.TextJoiner;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

import api.ApiInterface;

public final class CachedServiceProvider implements Function0 {
    @Override
    public final Object invoke() {
        NetworkConfig apiClient = ApiClients.apiClient;
        Class<ApiInterface> proxyIface = ApiInterface.class;
        String baseUrl = apiClient.baseUrl;
        String id = TextJoiner.join(baseUrl, "_", proxyIface.getName());
        LinkedHashMap<String , Object> registry = HeaderStore.headers;
        Object inst = registry.get(id);
        // An entry that is missing or is not an ApiInterface counts as absent. In that case a new
        // client is created from the config and stored under the same key, replacing the old
        // entry.
        inst = proxyIface instanceof Class && proxyIface.isInstance(inst) ? inst : null;
        if (inst == null) {
            inst = ClientRegistry.getClient(apiClient).create(proxyIface);
            registry.put(id, inst);
        }
        return (ApiInterface) inst;
    }
}
