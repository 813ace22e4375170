/*
 * Function0 returning a value picked by kind: 0 looks up HistoryManager through ServiceLocator, 1
 * rebuilds GPU info from DeviceInfoHelper's stored renderer string, and any other kind returns a
 * PushApi client. The client is cached in the static HeaderStore.headers map under the base URL
 * joined with "_" and the class name, the same scheme AdServiceFactory uses for AdApi. Repeat
 * calls with one base URL therefore share one client.
 */
package app.paywall.handlers;

import java.util.LinkedHashMap;

import device.DeviceInfoHelper;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.network.ApiClients;
import app.network.ClientRegistry;
import app.network.HeaderStore;
import app.network.NetworkConfig;
import push.PushApi;
import app.service.HistoryManager;
import locator.ServiceLocator;
import strings.TextJoiner;

public final class ServiceResolver implements Function0 {
    public final int kind;

    public ServiceResolver(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        // obj stays null unless kind 1 finds a renderer. It is both kind 1's empty result and the
        // miss value in the cache lookup below.
        Object obj = null;
        switch (i) {
            case 0:
                return (HistoryManager) ServiceLocator.get(HistoryManager.class);
            case 1:
                DeviceInfoHelper deviceInfoHelper = DeviceInfoHelper.INSTANCE;
                // The stored renderer is used only while its fingerprint is current. A stale
                // fingerprint, a missing value, or a blank value all return null.
                if (deviceInfoHelper.isFingerprintCurrent("device_info_gpu_info_fp_v1", "device_info_gpu_renderer_v1")) {
                    String string = deviceInfoHelper.getString("device_info_gpu_renderer_v1", null);
                    if (string != null) {
                        String str = StringsKt.isBlank(string) ? null : string;
                        if (str != null) {
                            // A non-blank renderer string is wrapped with null as the second
                            // GpuInfo argument.
                            obj = new DeviceInfoHelper.GpuInfo(str, null);
                        }
                    }
                }
                return obj;
            default:
                LinkedHashMap linkedHashMap = HeaderStore.headers;
                NetworkConfig networkConfig = ApiClients.apiClient;
                String join = TextJoiner.join(networkConfig.baseUrl, "_", PushApi.class.getName());
                LinkedHashMap linkedHashMap2 = HeaderStore.headers;
                Object obj2 = linkedHashMap2.get(join);
                if (!(obj2 instanceof PushApi)) {
                    obj2 = obj;
                }
                PushApi pushApi = (PushApi) obj2;
                if (pushApi == null) {
                    // On a miss the client is built from the current config and stored, replacing
                    // any entry of the wrong type under this key.
                    pushApi = (PushApi) ClientRegistry.getClient(networkConfig).create(PushApi.class);
                    linkedHashMap2.put(join, pushApi);
                }
                return pushApi;
        }
    }
}
