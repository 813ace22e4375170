/*
 * Holds two untyped objects and serves two callback interfaces, each casting them to the types it
 * expects.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.app.Activity;

import com.applovin.impl.q_2;
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity;

public final class ForwardingCallback implements NativeComponents.Callback, com.applovin.impl.d_2.b_2 {
    public final Object owner;
    public final Object payload;

    public ForwardingCallback(Object owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Requires owner to be a NativeComponents and payload a String, or a ClassCastException is
     * thrown.
     */
    @Override
    public void run() {
        ((NativeComponents)this.owner).register((String)this.payload);
    }

    @Override
    public void a(Activity activity) {
        q_2.b((com.applovin.impl.n_2)this.owner, (com.applovin.impl.sdk.l_2)this.payload, (MaxDebuggerAdUnitWaterfallsListActivity)activity);
    }
}
