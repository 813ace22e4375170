/*
 * A Runnable whose action depends on kind: 0 runs SmallWindowController.handlePostedTask on the
 * target, and any other value runs B_2.f on it.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow;

import com.ironsource.B_2;

public final class SmallWindowTask implements Runnable {
    public final Object target;
    public final int kind;

    public SmallWindowTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target's runtime type must match the branch kind selects, or the cast throws
        // ClassCastException.
        switch(this.kind) {
            case 0:
                SmallWindowController.handlePostedTask((SmallWindowController)this.target);
                return;
            default:
                B_2.f((B_2)this.target);
        }
    }
}
