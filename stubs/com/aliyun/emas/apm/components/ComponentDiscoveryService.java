// Stand-in for Aliyun EMAS APM's ComponentDiscoveryService (the SDK class is not held): a service
// that is never started; its manifest entry's meta-data names the component registrars, which
// ComponentDiscovery reads.
package com.aliyun.emas.apm.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ComponentDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
