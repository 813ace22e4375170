/*
 * Dispatches a click by kind to one of three targets. Kind 0 treats the target as a
 * CheckLoginView, passes 0 to its callback and logs a maybe_later popup click. Kind 1 asks
 * NotificationService to open from the account settings screen with the source "profile". Kind 2
 * finishes a permission dialog activity. Other kinds do nothing.
 */
package app.callback;

import android.view.KeyEvent;
import android.view.View;

import app.paywall.ads.AdSdkBridge;

import com.white.light.valvora.profile.setting.AccountSettingActivity;
import com.white.light.valvora.push.impl.ui.PermissionDialogActivity;
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import notification.NotificationService;

import locator.ServiceLocator;

public final class PopupClickListener implements View.OnClickListener {
    /**
     * The target's class must match kind, since each case casts it without a check.
     */
    public final KeyEvent.Callback target;
    // selects which click action runs for the target
    public final int kind;

    public PopupClickListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        KeyEvent.Callback callback = this.target;
        switch (kind) {
            case 0:
                CheckLoginView loginView = (CheckLoginView) callback;
                Function1 function1 = loginView.callback;
                if (function1 != null) {
                    // Unlike ActionClickListener's kind 0, which passes 101 and then starts login,
                    // this path passes 0 and never logs in.
                    function1.invoke(0);
                }
                AdSdkBridge adSdk = (AdSdkBridge) ServiceLocator.get(AdSdkBridge.class);
                // With no registered AdSdkBridge the event is skipped, and the callback is the
                // click's only effect.
                if (adSdk != null) {
                    Pair[] params = {new Pair("clicked_content", "maybe_later"), new Pair("pop_up_type", "login_recharge")};
                    adSdk.onEvent("pop_up_click", null, MapsKt.mapOf(params));
                    return;
                }
                return;
            case 1:
                AccountSettingActivity settingActivity = (AccountSettingActivity) callback;
                NotificationService notificationService = (NotificationService) ServiceLocator.get(NotificationService.class);
                // With no registered NotificationService the click has no effect.
                if (notificationService != null) {
                    notificationService.open(settingActivity, "profile");
                    return;
                }
                return;
            case 2:
                PermissionDialogActivity dialogActivity = (PermissionDialogActivity) callback;
                // Finishing the activity closes the dialog without firing any event or callback.
                dialogActivity.finish();
                return;
        }
    }
}
