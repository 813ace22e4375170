/*
 * Turns two optional store prices into order parameters and hands them to the create-order action,
 * which receives either a ClientProductParamsDTO or null; the call itself always returns Unit.
 */
package app.payment;

import com.white.light.valvora.iap.net.ClientProductParamsDTO;

import kotlin.jvm.functions.Function3;
import payment.external.CreateOrderAction;
import kotlin.Unit;
import kotlin.text.StringsKt;
import paywall3.PriceFormatter;
import paywall3.StoreProductPrice;

public final class ProductResultHandler implements Function3<Object, Object, Object, Object> {
    public final CreateOrderAction action;

    public ProductResultHandler(CreateOrderAction createOrderAction) {
        this.action = createOrderAction;
    }

    /**
     * Only the first two arguments are read, both cast to StoreProductPrice; the third is ignored.
     */
    @Override
    public final Object invoke(Object first, Object second, Object third) {
        StoreProductPrice price = (StoreProductPrice) first;
        StoreProductPrice googlePrice = (StoreProductPrice) second;
        // Prefer the second price, fall back to the first
        if (googlePrice == null) {
            googlePrice = price;
        }
        String currencyCode = null;
        if (googlePrice != null) {
            currencyCode = googlePrice.getCurrencyCode();
        }
        // No price, or a currency code that is null or blank, sends null to the action.
        if (googlePrice == null || currencyCode == null || StringsKt.isBlank(currencyCode)) {
            this.action.invoke(null);
            return Unit.INSTANCE;
        }
        // Example: with the second price null and the first in "USD", the DTO gets the first
        // price's micros amount formatted by PriceFormatter, "USD", and that price's formatted
        // display string.
        this.action.invoke(new ClientProductParamsDTO(
            PriceFormatter.INSTANCE.formatAmountMicros(googlePrice.getAmountMicros()),
            currencyCode,
            googlePrice.getFormatted()
        ));
        return Unit.INSTANCE;
    }
}
