/*
 * Callback for a string result tied to one ad unit id. It passes the id and the received string to
 * AdManager.storeAdUnit.
 */
package ad.rewarded;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StringResultHandler implements Function1 {
    public final String adUnitId;

    public StringResultHandler(String str) {
        this.adUnitId = str;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String str = (String) obj;
        List<String> list = AdManager.adUnitIds;
        AdManager.storeAdUnit(this.adUnitId, str);
        return Unit.INSTANCE;
    }
}
