package serialization

import db.c_2
import db.m_2
import serial.descriptors.K0_2
import fb.f_2

/**
 * Base decoder in which structures decode from this same instance. Every primitive read throws
 * until a subclass overrides it.
 */
public abstract class AbstractDecoder : Decoder, CompositeDecoder {
    /**
     * Defaulting to true means nullable elements are always read as values.
     */
    public override fun decodeNotNullMark(): Boolean = true

    public override fun beginStructure(descriptor: f_2): CompositeDecoder = this

    public override fun endStructure(descriptor: f_2) {}

    /**
     * Throws by default; a subclass overrides only the types its format can hold.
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

    public override fun decodeEnum(enumDescriptor: f_2): Int = throwUnsupportedOperation()

    public override fun decodeInline(descriptor: f_2): Decoder = this

    /**
     * Element variants are final and ignore the index, delegating to the untyped reads. Subclasses
     * override those reads instead.
     */
    public final override fun decodeInlineElement(descriptor: K0_2, index: Int): Decoder = decodeInline(descriptor.g(index))

    public final override fun decodeBooleanElement(descriptor: f_2, index: Int): Boolean =
        decodeBoolean()

    public final override fun decodeByteElement(descriptor: K0_2, index: Int): Byte =
        decodeByte()

    public final override fun decodeShortElement(descriptor: K0_2, index: Int): Short =
        decodeShort()

    public final override fun decodeCharElement(descriptor: K0_2, index: Int): Char =
        decodeChar()

    public final override fun decodeIntElement(descriptor: f_2, index: Int): Int =
        decodeInt()

    public final override fun decodeLongElement(descriptor: f_2, index: Int): Long =
        decodeLong()

    public final override fun decodeFloatElement(descriptor: f_2, index: Int): Float =
        decodeFloat()

    public final override fun decodeDoubleElement(descriptor: f_2, index: Int): Double =
        decodeDouble()

    public final override fun decodeStringElement(descriptor: f_2, index: Int): String =
        decodeString()

    /**
     * previousValue is ignored, so each element is decoded fresh.
     */
    public override fun <T : Any> decodeSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: c_2<T?>,
        previousValue: T?,
    ): T? = decodeSerializableValue(deserializer)

    /**
     * Reads a value when the descriptor's b() is true or the not-null mark reads true. Otherwise
     * it returns null without calling the deserializer.
     */
    public final override fun <T : Any> decodeNullableSerializableElement(
        descriptor: f_2,
        index: Int,
        deserializer: c_2<T?>,
        previousValue: T?,
    ): T? =
        if (deserializer.descriptor.b() || decodeNotNullMark()) {
            decodeSerializableValue(deserializer)
        } else {
            null
        }

    public override fun <T : Any> decodeSerializableValue(deserializer: c_2<T?>): T? =
        deserializer.deserialize(this)

    /**
     * The message names the concrete class, which shows which subclass lacks the override.
     */
    public fun throwUnsupportedOperation(): Nothing = throw m_2("${this::class} can't retrieve untyped values")
}
