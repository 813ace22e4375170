/*
 * Kotlin function that maps an HLS playlist probe result to whatever
 * CdnHitProbe.onPlaylistInspected returns for it.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import kotlin.jvm.functions.Function1;

public final class CdnHitMapper implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        return CdnHitProbe.onPlaylistInspected((HlsPlaylistProbe.Result) result);
    }
}
