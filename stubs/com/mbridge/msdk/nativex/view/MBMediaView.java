// Stand-in for Mintegral's native media view (Mintegral SDK, not served): keeps the listener it is
// given.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.OnMBMediaViewListener;

public class MBMediaView extends FrameLayout {
    private OnMBMediaViewListener listener;

    public MBMediaView(Context context) {
        super(context);
    }

    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
        // The listener is only stored; this stub never calls it.
        this.listener = listener;
    }

    public OnMBMediaViewListener getOnMediaViewListener() {
        return listener;
    }
}
