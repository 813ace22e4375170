/*
 * Acts as a Function0 whose result is picked by kind: 0 looks up HistoryManager through
 * ServiceLocator, 1 gives "tiktok", 2 gives Unit, and any other kind gives an AdApi client cached
 * in the static HeaderStore.headers map.
 */
package app.paywall.handlers;

import java.util.LinkedHashMap;

import ad.api.AdApi;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;
import app.service.HistoryManager;
import locator.ServiceLocator;
import strings.TextJoiner;

public final class AdServiceFactory implements Function0 {
    public final int kind;

    public AdServiceFactory(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return (HistoryManager) ServiceLocator.get(HistoryManager.class);
            case 1:
                return "tiktok";
            case 2:
                return Unit.INSTANCE;
            default:
                LinkedHashMap linkedHashMap = HeaderStore.headers;
                NetworkConfig networkConfig = ApiClients.apiClient;
                // Keying on the base URL plus the class name gives each base URL its own cached
                // client.
                String join = TextJoiner.join(networkConfig.baseUrl, "_", AdApi.class.getName());
                LinkedHashMap linkedHashMap2 = HeaderStore.headers;
                Object obj2 = linkedHashMap2.get(join);
                // A missing entry or one of another type counts as a miss, and the client built
                // below then overwrites it.
                if (!(obj2 instanceof AdApi)) {
                    obj2 = null;
                }
                AdApi adApi = (AdApi) obj2;
                if (adApi == null) {
                    adApi = (AdApi) ClientRegistry.getClient(networkConfig).create(AdApi.class);
                    linkedHashMap2.put(join, adApi);
                }
                return adApi;
        }
    }
}
