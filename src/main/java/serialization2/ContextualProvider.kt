/*
 * Supplies the serializer for a contextual class, either as one fixed instance or built from the
 * type-argument serializers.
 */
package serialization2

import kotlinx.serialization.KSerializer

/**
 * 序列化提供器
 */
internal sealed class ContextualProvider {
    abstract fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*>

    /**
     * Ignores type arguments and returns the same serializer every time; two such providers are
     * equal when their serializers are equal.
     */
    class SingleSerializerProvider(val serializer: KSerializer<*>) : ContextualProvider() {
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*> = serializer

        override fun equals(other: Any?): Boolean = other is SingleSerializerProvider && other.serializer == serializer

        override fun hashCode(): Int = serializer.hashCode()
    }

    /**
     * Calls the lambda on each request and keeps identity equality, since equals is not
     * overridden.
     */
    class FunctionProvider(val provider: (List<KSerializer<*>>) -> KSerializer<*>) : ContextualProvider() {
        override fun provide(typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<*> = provider(typeArgumentsSerializers)
    }
}
