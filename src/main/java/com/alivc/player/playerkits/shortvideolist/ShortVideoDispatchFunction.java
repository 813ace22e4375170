/*
 * Adapts two callbacks to Function1 by type. Type 0 passes the target as a fragment and the
 * argument as DramaBasicInfo to handleDramaInfo, and any other value hands both to
 * JavaDataStorage.b. The handler's result is returned unchanged, and casts happen on each invoke,
 * so wrong argument types surface there.
 */
package com.alivc.player.playerkits.shortvideolist;

import storage.StorageRecord;

import com.google.firebase.datastorage.JavaDataStorage;
import com.white.light.popkon.player.data.DramaBasicInfo;

import kotlin.jvm.functions.Function1;

public final class ShortVideoDispatchFunction implements Function1 {
    public final int type;

    public ShortVideoDispatchFunction(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public final Object target;

    @Override
    public final Object invoke(Object obj) {
        switch (type) {
            case 0:
                return AUIShortVideoListFragment.handleDramaInfo((AUIShortVideoListFragment) target, (DramaBasicInfo) obj);
            default:
                return JavaDataStorage.b((JavaDataStorage) target, (StorageRecord) obj);
        }
    }
}
