/*
 * Provides a base kotlinx.serialization decoder in which one object serves as both the Decoder and
 * the CompositeDecoder for nested structures. Every primitive read throws SerializationException
 * until a subclass overrides it. Each per-element read is final and forwards to the matching
 * primitive read, ignoring descriptor and index. Serializable values are decoded by handing this
 * decoder to the deserializer.
 */
package serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

public abstract class AbstractDecoder : Decoder, CompositeDecoder {
    /**
     * Because this returns true, decodeNullableSerializableElement always calls the deserializer
     * unless a subclass overrides it.
     */
    public override fun decodeNotNullMark(): Boolean = true

    /**
     * Nested structures are read by this same instance, and endStructure does nothing.
     */
    public override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder = this

    public override fun endStructure(descriptor: SerialDescriptor) {}

    /**
     * Each primitive read below throws until overridden, so a subclass supplies only the types its
     * format carries.
     */
    public override fun decodeBoolean(): Boolean = throwUnsupportedOperation()

    public override fun decodeByte(): Byte = throwUnsupportedOperation()

    public override fun decodeShort(): Short = throwUnsupportedOperation()

    public override fun decodeInt(): Int = throwUnsupportedOperation()

    public override fun decodeLong(): Long = throwUnsupportedOperation()

    public override fun decodeFloat(): Float = throwUnsupportedOperation()

    public override fun decodeDouble(): Double = throwUnsupportedOperation()

    public override fun decodeChar(): Char = throwUnsupportedOperation()

    public override fun decodeString(): String = throwUnsupportedOperation()

    public override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = throwUnsupportedOperation()

    public override fun decodeInline(descriptor: SerialDescriptor): Decoder = this

    /**
     * Looks up the element's own descriptor by index and passes it to decodeInline, which by
     * default returns this.
     */
    public final override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): Decoder = decodeInline(descriptor.getElementDescriptor(index))

    /**
     * These element reads are final and ignore descriptor and index, so a subclass changes them
     * only through the matching decodeX method.
     */
    public final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeBoolean()

    public final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
        decodeByte()

    public final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        decodeShort()

    public final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
        decodeChar()

    public final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeInt()

    public final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeLong()

    public final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeFloat()

    public final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeDouble()

    public final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeString()

    /**
     * previousValue is ignored, so a repeated element is decoded afresh rather than merged.
     */
    public override fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T>,
        previousValue: T?,
    ): T = decodeSerializableValue(deserializer)

    /**
     * Reads a value when the descriptor's isNullable is true or the not-null mark reads true. Otherwise
     * it reads the null through decodeNull without calling the deserializer.
     */
    public final override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: DeserializationStrategy<T?>,
        previousValue: T?,
    ): T? =
        if (deserializer.descriptor.isNullable || decodeNotNullMark()) {
            decodeSerializableValue(deserializer)
        } else {
            decodeNull()
        }

    public override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T =
        deserializer.deserialize(this)

    /**
     * The message names the runtime class through this::class.
     */
    public fun throwUnsupportedOperation(): Nothing = throw SerializationException("${this::class} can't retrieve untyped values")
}
