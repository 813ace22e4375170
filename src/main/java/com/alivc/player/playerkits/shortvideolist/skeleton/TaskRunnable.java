/*
 * Runnable that dispatches on kind: 0 runs scheduled work on an AUIVideoListViewHolder, 1 passes
 * the target to AFa1tSDK.d, and any other value passes the target to the static d of the type it
 * is cast to.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import com.appsflyer.internal.AFa1tSDK;

public final class TaskRunnable implements Runnable {

    public final int kind;

    public final Object target;


    /**
     * kind must match the target's runtime type, because run casts target by kind.
     */
    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AUIVideoListViewHolder.runScheduled((AUIVideoListViewHolder) this.target);
                return;
            case 1:
                AFa1tSDK.d((AFa1tSDK) this.target);
                return;
            default:
                com.vungle.ads.internal.executor.f_2.d((com.vungle.ads.internal.executor.f_2) this.target);
                return;
        }
    }
}
