/*
 * Function1 that reacts to a result on one of two views. For the store activity, a false argument
 * dismisses its loading dialog and a true one leaves it alone. For CheckLoginView, it passes the
 * value 1 to the view's own callback.
 */
package app.paywall.handlers;

import android.view.KeyEvent;

import com.white.light.valvora.paywall.ui.ValvoraStoreActivity;
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView;

import dialog.LoadingDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * kind 0 expects a ValvoraStoreActivity callback and a Boolean argument. Any other kind expects a
 * CheckLoginView and ignores the argument. Both paths return Unit.
 */
public final class TagCallback implements Function1 {
    public final int kind;
    public final KeyEvent.Callback callback;

    public TagCallback(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        KeyEvent.Callback callback = this.callback;
        switch (i) {
            case 0:
                ValvoraStoreActivity valvoraStoreActivity = (ValvoraStoreActivity) callback;
                // A null argument throws NullPointerException on unboxing, and a non-Boolean one
                // throws ClassCastException.
                Boolean bool = (Boolean) obj;
                int i2 = ValvoraStoreActivity.DEFAULT_STATE;
                if (!bool.booleanValue()) {
                    // With no loading dialog the false case does nothing.
                    LoadingDialog loadingDialog = valvoraStoreActivity.loadingDialog;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                return Unit.INSTANCE;
            default:
                // The callback is read on each call, and when it is null this kind does nothing.
                Function1<Integer, Unit> function1 = ((CheckLoginView) callback).callback;
                if (function1 != null) {
                    function1.invoke(1);
                }
                return Unit.INSTANCE;
        }
    }
}
