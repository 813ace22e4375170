/*
 * Kotlin supplier selected by kind: kind 0 rebuilds CPU info from values saved through
 * DeviceInfoHelper, and any other kind returns Unit.
 */
package device;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class CpuInfoProvider implements Function0 {
    public final int kind;

    public CpuInfoProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // stored CPU info, or null when nothing usable was saved
                DeviceInfoHelper helper = DeviceInfoHelper.INSTANCE;
                // Saved values are read only when isFingerprintCurrent returns true for the
                // fingerprint key and the two value keys; otherwise the result stays null.
                boolean stored = helper.isFingerprintCurrent("device_info_cpu_info_fp_v1", "device_info_cpu_model_v1",
                        "device_info_cpu_max_freq_hz_v1");
                DeviceInfoHelper.CpuInfo cpuInfo = null;
                if (stored) {
                    String model = helper.getString("device_info_cpu_model_v1", null);
                    if (model == null || StringsKt.isBlank(model)) {
                        model = null;
                    }
                    // -1 is the default when no frequency is stored; it and any other non-positive
                    // value become null.
                    Long maxFrequency = helper.getLong("device_info_cpu_max_freq_hz_v1", -1L);
                    if (maxFrequency.longValue() <= 0L) {
                        maxFrequency = null;
                    }
                    // A CpuInfo with an empty map is made when at least one value survives, e.g. a
                    // blank model and 2000000000 Hz give CpuInfo(null, 2000000000, empty map).
                    if (model != null || maxFrequency != null) {
                        cpuInfo = new DeviceInfoHelper.CpuInfo(model, maxFrequency, MapsKt.emptyMap());
                    }
                }
                return cpuInfo;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
