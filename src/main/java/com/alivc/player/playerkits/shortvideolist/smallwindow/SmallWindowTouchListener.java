/*
 * Forwards each touch event to SmallWindowView.handleTouch, whose boolean result tells Android
 * whether the event was consumed.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow;

import android.view.MotionEvent;
import android.view.View;

public final class SmallWindowTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return SmallWindowView.handleTouch(view, motionEvent);
    }
}
