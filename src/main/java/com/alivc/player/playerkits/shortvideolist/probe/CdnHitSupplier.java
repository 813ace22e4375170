/*
 * Supplier that returns CdnHitProbe.createHeadClient's result each time it is invoked.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import kotlin.jvm.functions.Function0;

public final class CdnHitSupplier implements Function0 {
    @Override
    public final Object invoke() {
        return CdnHitProbe.createHeadClient();
    }
}
