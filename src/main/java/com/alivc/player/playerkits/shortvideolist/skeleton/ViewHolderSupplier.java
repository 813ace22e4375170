/*
 * Supplier that returns AUIShortVideoListViewHolder.createDefault's result each time it is
 * invoked.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import kotlin.jvm.functions.Function0;

public final class ViewHolderSupplier implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return AUIShortVideoListViewHolder.createDefault();
    }
}
