/*
 * Kotlin function that formats one Byte as two lowercase hex digits, shown unsigned, so 10 gives
 * "0a" and -1 gives "ff".
 */
package device;

import kotlin.jvm.functions.Function1;

public final class ByteToHex implements Function1 {
    @Override
    public final Object invoke(Object value) {
        byte byteValue = ((Byte) value).byteValue();
        return String.format("%02x", Byte.valueOf(byteValue));
    }
}
