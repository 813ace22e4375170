/*
 * Represents an ad error whose domain is always "GMA"; the static factory a builds one coded
 * AD_NOT_LOADED_ERROR, with a message naming the placement id and arguments of placement id,
 * request id and message.
 */
package com.unity3d.scar.adapter.common;

import placements.PlacementInfo;
import text.MessageFormatter;

/** Ad error reported in the GMA domain. */
public final class b_2 extends l_2 {
    public b_2(Enum code, String str, Object[] objArr) {
        super(code, str, objArr);
    }

    public static b_2 a(PlacementInfo placementInfo) {
        String message = MessageFormatter.concat("Cannot show ad that is not loaded for placement ", placementInfo.placementId);
        return new b_2(c_2.AD_NOT_LOADED_ERROR, message, new Object[]{placementInfo.placementId, placementInfo.requestId, message});
    }

    @Override
    public final String getDomain() {
        return "GMA";
    }
}
