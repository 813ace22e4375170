package com.alivc.player.playerkits.shortvideolist.controller.player;

import android.view.Choreographer;

/**
 * Choreographer frame callback that passes each frame's timestamp, in nanoseconds, to the static
 * AliVideoView.onFrame.
 */
public final class ViewFrameCallback implements Choreographer.FrameCallback {
    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        AliVideoView.onFrame(frameTimeNanos);
    }
}
