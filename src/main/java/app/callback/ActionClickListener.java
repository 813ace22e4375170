/*
 * One click listener class serves two targets, chosen by kind. Kind 0 treats the target as a
 * CheckLoginView: it calls the view's callback with 101, starts login, and logs a login_now popup
 * click. Kind 1 treats the target as an AccountSettingActivity and navigates to the language
 * profile deep link. Any other kind does nothing.
 */
package app.callback;

import android.view.KeyEvent;
import android.view.View;

import app.deeplink.ActivityNavigator;
import app.paywall.ads.AdSdkBridge;

import com.white.light.valvora.profile.setting.AccountSettingActivity;
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import locator.ServiceLocator;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Typed as KeyEvent.Callback so that both a view and an activity fit; kind must match the
     * target's real class, or the cast in onClick throws ClassCastException.
     */
    public final KeyEvent.Callback target;
    // selects which click action runs for the target
    public final int kind;

    public ActionClickListener(KeyEvent.Callback callback, int i) {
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
                // The callback is optional; login still starts when it is null.
                if (function1 != null) {
                    function1.invoke(101);
                }
                loginView.loginPlayer();
                // The analytics event is sent only when an AdSdkBridge is registered; without one,
                // the click still logs the player in.
                AdSdkBridge adSdk = (AdSdkBridge) ServiceLocator.get(AdSdkBridge.class);
                if (adSdk != null) {
                    Pair[] params = {new Pair("clicked_content", "login_now"), new Pair("pop_up_type", "login_recharge")};
                    adSdk.onEvent("pop_up_click", null, MapsKt.mapOf(params));
                    return;
                }
                return;
            case 1:
                AccountSettingActivity activity = (AccountSettingActivity) callback;
                ActivityNavigator.navigate(activity, "valvora://profile/language");
                return;
        }
    }
}
