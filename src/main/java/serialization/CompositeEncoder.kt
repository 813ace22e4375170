package serialization

import db.n_2
import serial.descriptors.K0_2
import fb.f_2

public interface CompositeEncoder {
    public fun encodeBooleanElement(descriptor: f_2, index: Int, value: Boolean)

    public fun encodeByteElement(descriptor: K0_2, index: Int, value: Byte)

    public fun encodeShortElement(descriptor: K0_2, index: Int, value: Short)

    /**
     * Unlike the other element writes, index and value come before the descriptor; named arguments
     * avoid swapping them.
     */
    public fun encodeIntElement(index: Int, value: Int, descriptor: f_2)

    public fun encodeLongElement(descriptor: f_2, index: Int, value: Long)

    public fun encodeFloatElement(descriptor: f_2, index: Int, value: Float)

    public fun encodeDoubleElement(descriptor: f_2, index: Int, value: Double)

    public fun encodeCharElement(descriptor: K0_2, index: Int, value: Char)

    public fun encodeStringElement(descriptor: f_2, index: Int, value: String)

    /**
     * Lets the format decide whether an element still at its default value gets written.
     */
    public fun shouldEncodeElementDefault(descriptor: f_2, index: Int): Boolean

    public fun <T : Any> encodeSerializableElement(
        descriptor: f_2,
        index: Int,
        serializer: n_2<in T?>,
        value: T?,
    )

    public fun <T : Any> encodeNullableSerializableElement(
        descriptor: f_2,
        index: Int,
        serializer: n_2<in T?>,
        value: T?,
    )

    /**
     * Returns an encoder for the inline element at the given index.
     */
    public fun encodeInlineElement(descriptor: K0_2, index: Int): Encoder

    public fun endStructure(descriptor: f_2)
}
