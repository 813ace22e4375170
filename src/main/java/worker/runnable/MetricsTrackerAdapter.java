package worker.runnable;

public final class MetricsTrackerAdapter implements com.mbridge.msdk.tracker.f_2 {
    @Override // com.mbridge.msdk.tracker.f_2
    public boolean a(com.mbridge.msdk.tracker.e_2 event) {
        return com.mbridge.msdk.config.component.common.metrics.a_2.b(event);
    }

    // Adds the SDK's configured offset to the code derived from the given value.
    public static final int offsetCode(int i) {
        com.facebook.g_2 sdk = com.facebook.g_2.a;
        // The SDK must be ready before offset l is read.
        SdkChecks.ensureReady();
        int offset = com.facebook.g_2.l;
        return androidx.datastore.preferences.protobuf.u_2.a(i) + offset;
    }
}
