package app.clipboard;

import java.util.LinkedHashMap;

import app.attribution.net.AttributionApi;
import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.NetworkConfig;

import strings.TextJoiner;

import kotlin.jvm.functions.Function0;

/**
 * Builds the API once per network config name and reuses it from the shared registry.
 */
public final class AttributionServiceProvider implements Function0<AttributionApi> {
    @Override
    public AttributionApi invoke() {
        NetworkConfig config = ApiClients.defaultConfig;
        // The key joins the config's base URL and class name, e.g. "http://127.0.0.1:8080/" gives
        // "http://127.0.0.1:8080/_app.attribution.net.AttributionApi".
        String key = TextJoiner.concat(config.baseUrl, "_", AttributionApi.class.getName());
        LinkedHashMap services = ClientRegistry.services;
        Object cached = services.get(key);
        // An entry of another type under this key counts as missing and is overwritten below.
        Object api = !(cached instanceof AttributionApi) ? null : cached;
        if (api == null) {
            api = ClientRegistry.INSTANCE.getClient(config).create(AttributionApi.class);
            services.put(key, api);
        }
        return (AttributionApi) api;
    }
}
