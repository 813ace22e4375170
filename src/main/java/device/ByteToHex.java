package device;

import kotlin.jvm.functions.Function1;

public final class ByteToHex implements Function1 {
    @Override
    public final Object invoke(Object value) {
        byte byteValue = ((Byte) value).byteValue();
        return anet.channel.l_2.b("%02x", "format(...)", 1, new Object[]{Byte.valueOf(byteValue)});
    }
}
