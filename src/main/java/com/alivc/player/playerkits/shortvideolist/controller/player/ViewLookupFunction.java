/*
 * Single-argument function that casts its input to a String and returns AliVideoView.lookup for
 * it.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import kotlin.jvm.functions.Function1;

public final class ViewLookupFunction implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object key) {
        return AliVideoView.lookup((String) key);
    }
}
