// Stand-in for Mintegral's bidding native handler (Mintegral SDK, not served): keeps which views
// are registered for which campaign; nothing is tracked or fetched.
package com.mbridge.msdk.out;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MBBidNativeHandler {
    public final List<View> registeredViews = new ArrayList<>();

    public void registerView(View view, List<View> clickableViews, Campaign campaign) {
        // Only records the clickable views; nothing is tracked.
        registeredViews.clear();
        registeredViews.addAll(clickableViews);
    }

    public void unregisterView(View view, List<View> views, Campaign campaign) {
        registeredViews.removeAll(views);
    }
}
