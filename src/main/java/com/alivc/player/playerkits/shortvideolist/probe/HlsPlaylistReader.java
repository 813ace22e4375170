/*
 * Function returning HlsPlaylistProbe.isNonEmpty for its input cast to a String.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import kotlin.jvm.functions.Function1;

public final class HlsPlaylistReader implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object text) {
        return HlsPlaylistProbe.isNonEmpty((String) text);
    }
}
