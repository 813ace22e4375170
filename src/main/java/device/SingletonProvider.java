/*
 * Kotlin supplier whose kind picks the result: kind 0 reads DeviceInfoHelper.cpuInfoCache at call
 * time, and any other kind fetches the HistoryManager registered in ServiceLocator.
 */
package device;

import kotlin.jvm.functions.Function0;

import app.service.HistoryManager;
import locator.ServiceLocator;

public final class SingletonProvider implements Function0 {
    public final int kind;

    public SingletonProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return DeviceInfoHelper.cpuInfoCache;
            default: {
                return (HistoryManager) ServiceLocator.get(HistoryManager.class);
            }
        }
    }
}
