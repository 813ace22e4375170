// Stand-in for Google Mobile Ads' native media view (play-services-ads, not served): a plain frame
// that holds the network's own media view.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
