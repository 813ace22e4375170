/*
 * Declares element-wise reads for a structure being decoded, where each read names the structure's
 * descriptor and the element index. Callers read primitive, inline or serializable elements and
 * finish with endStructure. decodeCollectionSize returns an Int for a collection descriptor.
 */
package serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

public interface CompositeDecoder {
    public fun serializersModule(): kotlinx.serialization.modules.SerializersModule

    public fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean

    public fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte

    public fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short

    public fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int

    public fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    public fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float

    public fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double

    public fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char

    public fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    public fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder

    /**
     * Both serializable reads take a deserializer typed for T? and a previousValue, and both
     * return T?.
     */
    public fun <T : Any> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?,
    ): T?

    public fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?,
    ): T?

    public fun endStructure(descriptor: SerialDescriptor)

    public fun decodeCollectionSize(descriptor: SerialDescriptor): Int
}
