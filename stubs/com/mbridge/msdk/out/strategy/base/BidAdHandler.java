// Stand-in for Mintegral's bidding full-screen ad handler (interstitial and rewarded video,
// Mintegral SDK, not served): remembers the mute mode and whether the ad was shown.
package com.mbridge.msdk.out.strategy.base;

public class BidAdHandler {
    public int muteMode;
    public boolean shown;

    public void playVideoMute(int muteMode) {
        this.muteMode = muteMode;
    }

    public void showFromBid() {
        // Sets a flag only; shows nothing.
        shown = true;
    }
}
