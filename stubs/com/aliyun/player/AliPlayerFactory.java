// Stand-in for the Aliyun video player SDK's AliPlayerFactory (not served): makes the stand-in
// player device.
package com.aliyun.player;

import android.content.Context;

public final class AliPlayerFactory {
    private AliPlayerFactory() {}

    /**
     * Ignores the context and returns a player that decodes and renders nothing, unlike the SDK's
     * factory, which builds a real decoding player.
     */
    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }
}
