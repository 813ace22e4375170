// Stand-in for Mintegral's splash handler (Mintegral SDK, not served): shows the splash by placing
// a view in the container it is given.
package com.mbridge.msdk.out;

import android.view.View;
import android.view.ViewGroup;

public class MBSplashHandler {
    public String shownToken;

    public void show(ViewGroup container, String bidToken) {
        shownToken = bidToken;
        // Adds only a blank view here.
        container.addView(new View(container.getContext()));
    }
}
