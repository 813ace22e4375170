/*
 * Casts the argument to String, so a non-String input throws ClassCastException before decoding,
 * and returns the wrapper decoder's result unchanged.
 */
package bind;

import java.util.function.Function;

/** 将原始字符串交给 binddata wrapper 解码. */
public final class BindDataDecoder implements Function {
    @Override
    public Object apply(Object rawJson) {
        return com.mbridge.msdk.config.dynamic.binddata.wrapper.a_2.b((String) rawJson);
    }
}
