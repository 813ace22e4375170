/*
 * Declares element-wise writes for a structure being encoded, each naming the structure's
 * descriptor, the element index and the value, with endStructure closing the structure.
 * shouldEncodeElementDefault lets a caller ask, per element, whether a default value is written.
 * encodeInlineElement returns an Encoder for an inline element.
 */
package serialization

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Encoder

public interface CompositeEncoder {
    public fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    public fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)

    public fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)

    /**
     * Parameters here come in the order index, value, descriptor, unlike the other element writes.
     */
    public fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor)

    public fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    public fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)

    public fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)

    public fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)

    public fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    public fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean

    /**
     * Both serializable writes accept a nullable value and a serializer that takes T?.
     */
    public fun <T : Any> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<in T?>,
        value: T?,
    )

    public fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<in T?>,
        value: T?,
    )

    public fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder

    public fun endStructure(descriptor: SerialDescriptor)
}
