/*
 * Stateless two-argument function that casts its arguments to a String key and a Map and returns
 * AliVideoView.handleEntry's result.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class VideoInfoFunction implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object key, Object params) {
        return AliVideoView.handleEntry((String) key, (Map) params);
    }
}
