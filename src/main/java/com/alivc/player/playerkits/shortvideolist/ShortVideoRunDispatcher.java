/*
 * Wraps a deferred call with one target and one argument. Type 0 delivers a String to
 * AUIShortVideoListView.handleText, and any other value passes target and argument to xa_2.m. Both
 * objects are captured at construction and cast only when run executes.
 */
package com.alivc.player.playerkits.shortvideolist;

import com.ironsource.ua_2;
import com.ironsource.xa_2;

public final class  ShortVideoRunDispatcher implements Runnable {
    public final int type;

    public ShortVideoRunDispatcher(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    public final Object target;

    public final Object argument;

    @Override // java.lang.Runnable
    public final void run() {
        switch (type) {
            case 0:
                AUIShortVideoListView.handleText((AUIShortVideoListView) target, (String) argument);
                break;
            default:
                xa_2.m((xa_2) target, (ua_2) argument);
                break;
        }
    }
}
