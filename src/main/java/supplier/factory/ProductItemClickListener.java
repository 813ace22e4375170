/*
 * Returns a new ElementHolder wrapping the shared DefaultElement.INSTANCE on each invoke and keeps
 * no state.
 */
package supplier.factory;

import kotlin.jvm.functions.Function0;
import serial.descriptors.DefaultElement;
import serial.descriptors.ElementHolder;

public final class ProductItemClickListener implements Function0 {
    @Override
    public final Object invoke() {
        return new ElementHolder<>(DefaultElement.INSTANCE);
    }
}
