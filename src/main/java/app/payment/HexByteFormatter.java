package app.payment;

import kotlin.jvm.functions.Function1;

public final class HexByteFormatter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        Object[] args = new Object[1];
        // A non-Byte argument throws ClassCastException at this cast.
        args[0] = (Byte) obj;
        // Formats the byte as two hex digits
        return String.format("%02x", args);
    }
}
