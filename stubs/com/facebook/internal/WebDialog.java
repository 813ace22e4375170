// Stand-in for the Facebook SDK's WebDialog (a dialog that shows a Facebook web page; sign-in
// service, a stand-in here): a plain dialog, which the app only cancels.
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;

public class WebDialog extends Dialog {
    /**
     * Unlike the SDK's WebDialog, no web page is loaded; it stays an empty dialog.
     */
    public WebDialog(Context context) {
        super(context);
    }
}
