package app.clipboard;

import java.util.LinkedHashMap;

import app.attribution.net.AttributionApi;
import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.NetworkConfig;
import app.network.ServiceFactory;

import strings.TextJoiner;

import kotlin.jvm.functions.Function0;

/**
 * Builds the API once per network config name and reuses it from the shared registry.
 */
public final class AttributionServiceProvider implements Function0<AttributionApi> {
    @Override
    public AttributionApi invoke() {
        NetworkConfig config = ApiClients.defaultConfig;
        // The key joins config name and class name, e.g. "main" gives
        // "main_app.attribution.net.AttributionApi".
        String key = TextJoiner.concat(config.name, "_", AttributionApi.class.getName());
        LinkedHashMap services = ClientRegistry.services;
        Object cached = services.get(key);
        // An entry of another type under this key counts as missing and is overwritten below.
        Object api = !(cached instanceof AttributionApi) ? null : cached;
        if (api == null) {
            api = ServiceFactory.forConfig(config).create(AttributionApi.class);
            services.put(key, api);
        }
        return (AttributionApi) api;
    }
}
