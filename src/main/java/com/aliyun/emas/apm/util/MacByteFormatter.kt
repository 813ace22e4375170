/*
 * Formats one byte as two uppercase hex digits; for example, -1 gives FF.
 */
package com.aliyun.emas.apm.util

internal object MacByteFormatter : (Byte) -> CharSequence {
    override fun invoke(p1: Byte): CharSequence {
        return String.format("%02X", p1)
    }

}
