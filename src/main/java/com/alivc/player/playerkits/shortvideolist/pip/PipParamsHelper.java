/*
 * Sets whether picture-in-picture may start automatically on a params builder that the caller
 * still has to build.
 */
package com.alivc.player.playerkits.shortvideolist.pip;

import android.app.PictureInPictureParams;

public final class PipParamsHelper {
    public static void setAutoEnter(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }
}
