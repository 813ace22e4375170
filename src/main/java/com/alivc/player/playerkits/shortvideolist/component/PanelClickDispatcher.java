/*
 * Click listener keyed on type. Type 0 forwards the click to the selection panel held as the
 * target. Any other value treats the target as the login activity and opens a fixed web page
 * through the web-view service found in ServiceLocator.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import android.view.KeyEvent;
import android.view.View;

import com.white.light.popkon.login.LoginOrSignupActivity;
import com.white.light.popkon.webview.api.IWebViewService;

import locator.ServiceLocator;

public final  class PanelClickDispatcher implements View.OnClickListener {
    public final int type;

    public PanelClickDispatcher(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
    }

    public final KeyEvent.Callback target;

    @Override
    public final void onClick(View view) {
        // Both fields are final, so copying them to locals leaves behaviour unchanged.
        int type = this.type;
        KeyEvent.Callback target = this.target;
        switch (type) {
            case 0:
                AUIShortVideoSelectionPanel.handleClick((AUIShortVideoSelectionPanel) target, view);
                break;

            default:
                LoginOrSignupActivity activity = (LoginOrSignupActivity) target;
                int classInitMarker = LoginOrSignupActivity.classInitMarker;
                // The lookup runs on every click; if no service is registered, the result is null
                // and the click does nothing.
                IWebViewService iWebViewService = (IWebViewService) ServiceLocator.get(IWebViewService.class);
                if (iWebViewService != null) {
                    // The page address is fixed in code, so changing the destination means editing
                    // this call.
                    iWebViewService.openWebViewPage(activity, "https://docs.example/doc/tos");
                }
                break;
        }
    }
}
