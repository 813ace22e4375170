/*
 * Runnable whose kind picks what runs: kind 0 runs the delayed work of an AUIVideoListViewHolder,
 * and any other kind passes the target, cast to a Kotlin Function1, to AFLogger.b.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import com.appsflyer.AFLogger;

import kotlin.jvm.functions.Function1;

public final class LogRunnable implements Runnable {

    public final int kind;

    public final Object target;


    /**
     * The target's runtime type must match kind, because run casts it accordingly.
     */
    public LogRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AUIVideoListViewHolder.runDelayed((AUIVideoListViewHolder) this.target);
                return;
            default:
                AFLogger.b((Function1) this.target);
                return;
        }
    }
}
