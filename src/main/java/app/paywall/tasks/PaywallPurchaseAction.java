package app.paywall.tasks;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.white.light.valvora.R;
import com.white.light.valvora.iap.paywall.PaywallProductInfo;
import com.white.light.valvora.paywall.impl.FirstRechargePendantServiceImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import pendant.FirstRechargePendantService;

/**
 * Callback run after a purchase flow ends: clears the pending mark, runs the finish hook, and
 * re-shows the pendant when it should stay visible.
 */
public final class PaywallPurchaseAction implements Function0 {
    public final FragmentActivity activity;
    public final FirstRechargePendantService.Callbacks callbacks;
    public final ViewGroup container;
    public final FirstRechargePendantServiceImpl service;
    public final Function0 onDone;
    public final FirstRechargePendantService.Config state;
    public final View view;

    public PaywallPurchaseAction(View view, FirstRechargePendantService.Config config, ViewGroup viewGroup, FirstRechargePendantServiceImpl pendantService, FragmentActivity fragmentActivity, FirstRechargePendantService.Callbacks pendantCallbacks, Function0 function0) {
        this.view = view;
        this.state = config;
        this.container = viewGroup;
        this.service = pendantService;
        this.activity = fragmentActivity;
        this.callbacks = pendantCallbacks;
        this.onDone = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        View view = this.view;
        if (view != null) {
            // Clear the pending tag first, so a new purchase can start even if the callbacks below
            // throw.
            view.setTag(R.id.esportspaywall_first_recharge_pendant_purchase_pending, null);
        }
        FirstRechargePendantService.Config state = this.state;
        Function0<Unit> onFinished = state.onFinished;
        if (onFinished != null) {
            onFinished.invoke();
        }
        boolean keepShowing = state.keepShowing;
        if (keepShowing) {
            ViewGroup viewGroup = this.container;
            // Config is immutable here. When the pendant moves to another container, copy it with
            // only the parent replaced.
            if (state.parent != viewGroup) {
                Function2<PaywallProductInfo, Boolean, Unit> onPurchaseResult = state.onPurchaseResult;
                Function1<Dialog, Unit> onDialogShown = state.onDialogShown;
                Function0<Unit> finishedCallback = state.onFinished;
                Function0<Unit> onClose = state.onClose;
                state = new FirstRechargePendantService.Config(viewGroup, onPurchaseResult, onDialogShown, finishedCallback, keepShowing, onClose);
            }
            this.service.showPendant(this.activity, this.callbacks, this.onDone, state);
        }
        return Unit.INSTANCE;
    }
}
