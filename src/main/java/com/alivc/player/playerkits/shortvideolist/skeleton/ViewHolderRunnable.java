/*
 * Runnable that dispatches on kind: 0 runs the pending work of an AUIVideoListViewHolder, and any
 * other kind passes the target, cast to its own type, to that type's static m.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

public final class ViewHolderRunnable implements Runnable {

    public final int kind;

    public final Object target;


    /**
     * kind must match the target's runtime type, or run fails its cast.
     */
    public ViewHolderRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                AUIVideoListViewHolder.runPending((AUIVideoListViewHolder) this.target);
                return;
            default:
                com.applovin.impl.adview.a_2.m((com.applovin.impl.adview.a_2) this.target);
                return;
        }
    }
}
