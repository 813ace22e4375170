package serialization

import db.c_2
import serial.descriptors.K0_2
import fb.f_2

/**
 * Per-element reads take the containing descriptor and the element index. endStructure closes the
 * structure being read.
 */
public interface CompositeDecoder {
    public fun serializersModule(): kb.e_2

    public fun decodeBooleanElement(descriptor: f_2, index: Int): Boolean

    public fun decodeByteElement(descriptor: K0_2, index: Int): Byte

    public fun decodeShortElement(descriptor: K0_2, index: Int): Short

    public fun decodeIntElement(descriptor: f_2, index: Int): Int

    public fun decodeLongElement(descriptor: f_2, index: Int): Long

    public fun decodeFloatElement(descriptor: f_2, index: Int): Float

    public fun decodeDoubleElement(descriptor: f_2, index: Int): Double

    public fun decodeCharElement(descriptor: K0_2, index: Int): Char

    public fun decodeStringElement(descriptor: f_2, index: Int): String

    public fun decodeInlineElement(descriptor: K0_2, index: Int): Decoder

    public fun <T : Any> decodeSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: c_2<T?>,
        previousValue: T?,
    ): T?

    public fun <T : Any> decodeNullableSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: c_2<T?>,
        previousValue: T?,
    ): T?

    public fun endStructure(descriptor: f_2)

    /**
     * Returns the element count of the collection that the descriptor describes.
     */
    public fun decodeCollectionSize(descriptor: f_2): Int
}
