/*
 * Supplier that returns HlsTsKeyframeProbe's shared client each time it is invoked.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import kotlin.jvm.functions.Function0;

public final class HlsKeyframeSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return HlsTsKeyframeProbe.getSharedClient();
    }
}
