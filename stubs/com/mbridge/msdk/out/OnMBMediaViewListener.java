// Stand-in for Mintegral's media-view listener (Mintegral SDK, not served); the stand-in media view
// plays nothing, so it reports no event.
package com.mbridge.msdk.out;

public interface OnMBMediaViewListener {
}
