/*
 * When invoked, asks the paywall host to retry payment with the product and index that the stored
 * PaymentResultListener holds at that moment, then returns Unit.
 */
package app.paywall.handlers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RetryPaymentAction implements Function0 {
    public final PaymentResultListener info;
    public final PaywallHost presenter;

    public RetryPaymentAction(PaywallHost paywallHost, PaymentResultListener paymentResultListener) {
        this.presenter = paywallHost;
        this.info = paymentResultListener;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PaymentResultListener paymentResultListener = this.info;
        this.presenter.onRetryPayment(paymentResultListener.product, paymentResultListener.index);
        return Unit.INSTANCE;
    }
}
