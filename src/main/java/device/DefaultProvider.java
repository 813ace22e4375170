/*
 * Supplier returning DeviceInfoHelper.gpuInfoCache as it stands at each call.
 */
package device;

import kotlin.jvm.functions.Function0;

public final class DefaultProvider implements Function0 {
    @Override
    public final Object invoke() {
        return DeviceInfoHelper.gpuInfoCache;
    }
}
