/*
 * Runnable that, when run, reads the adapter's LoadedAd field c at that moment and calls show with
 * the captured Activity.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;

public final class i_2 implements Runnable {

    public final j_2 b;
    public final Activity a;

    public i_2(j_2 adapter, Activity activity) {
        this.b = adapter;
        this.a = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.b.c.show(this.a);
    }
}
