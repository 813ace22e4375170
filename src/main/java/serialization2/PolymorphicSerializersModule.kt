/*
 * A serializers module answering lookups from prebuilt read-only maps: contextual serializers by
 * class, polymorphic serializers by base class and then subclass or serial name, and default
 * providers per base class. dumpTo replays these maps into a collector, while the find methods
 * serve the encoder and decoder at runtime.
 */
package serialization2

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

internal class PolymorphicSerializersModule(
    val class2ContextualFactory: Map<KClass<*>, ContextualProvider>,
    val polyBase2Serializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
    val polyBase2DefaultSerializerProvider: Map<KClass<*>, Function1<*, SerializationStrategy<*>?>>,
    val polyBase2NamedSerializers: Map<KClass<*>, Map<String, KSerializer<*>>>,
    val polyBase2DefaultDeserializerProvider: Map<KClass<*>, (String?) -> DeserializationStrategy<*>?>,
    val serializeDefaults: Boolean
) : SerializersModule() {


    /**
     * Emits contextual entries first, then subclass serializers, then default serializers, then
     * default deserializers; the named map is not emitted.
     */
    override fun dumpTo(collector: SerializersModuleCollector) {
        for ((kClass, provider) in class2ContextualFactory) {
            when (provider) {
                is ContextualProvider.SingleSerializerProvider -> {
                    @Suppress("UNCHECKED_CAST")
                    collector.contextual(kClass as KClass<Any>, provider.serializer as KSerializer<Any>)
                }

                is ContextualProvider.FunctionProvider -> {
                    // Passes the lambda itself, so the collector decides when to build serializers
                    // from type arguments.
                    collector.contextual(kClass, provider.provider)
                }
            }
        }

        for ((baseClass, entry) in polyBase2Serializers) {
            for ((subClass, serializer) in entry) {
                @Suppress("UNCHECKED_CAST")
                collector.polymorphic(baseClass as KClass<Any>, subClass as KClass<Any>, serializer as KSerializer<Any>)
            }
        }

        for ((baseClass, provider) in polyBase2DefaultSerializerProvider) {
            @Suppress("UNCHECKED_CAST")
            collector.polymorphicDefaultSerializer(
                baseClass as KClass<Any>,
                provider as (Any) -> SerializationStrategy<Any>?
            )
        }

        for ((baseClass, provider) in polyBase2DefaultDeserializerProvider) {
            @Suppress("UNCHECKED_CAST")
            collector.polymorphicDefaultDeserializer(
                baseClass as KClass<Any>,
                provider as (String?) -> DeserializationStrategy<Any>?
            )
        }
    }

    /**
     * Returns null when kClass has no contextual entry; otherwise the provider may use the
     * type-argument serializers, as FunctionProvider does.
     */
    override fun <T : Any> findSerializer(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>
    ): KSerializer<T>? {
        @Suppress("UNCHECKED_CAST")
        return class2ContextualFactory[kClass]?.provide(typeArgumentsSerializers) as KSerializer<T>?
    }

    override fun isSerializeDefaults(): Boolean {
        return serializeDefaults
    }

    /**
     * An exact serial-name match wins. Otherwise the base class's default deserializer provider
     * gets the name, which may be null, and it may also return null.
     */
    override fun <T : Any> findPolymorphicDecoder(
        baseClass: KClass<in T>,
        serializedClassName: String?
    ): DeserializationStrategy<T>? {
        @Suppress("UNCHECKED_CAST")
        polyBase2NamedSerializers[baseClass]?.get(serializedClassName)?.let {
            return it as DeserializationStrategy<T>
        }

        val defaultProvider = polyBase2DefaultDeserializerProvider[baseClass]
        @Suppress("UNCHECKED_CAST")
        return defaultProvider?.invoke(serializedClassName) as DeserializationStrategy<T>?
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> findPolymorphicEncoder(
        baseClass: KClass<in T>,
        value: T
    ): SerializationStrategy<T>? {
        // A value not of the base type gets null before any lookup.
        if (!baseClass.isInstance(value)) return null

        // Looks up the value's exact runtime class. A value of class Circle matches a Circle
        // registration, but a subclass of Circle does not and falls through to the default
        // provider.
        polyBase2Serializers[baseClass]?.get(value::class)?.let {
            return it as SerializationStrategy<T>
        }

        // This cast cannot check the erased function type; it yields null only when no default
        // serializer provider is registered.
        val defaultProvider = polyBase2DefaultSerializerProvider[baseClass] as? (T) -> SerializationStrategy<T>?
        return defaultProvider?.invoke(value)
    }
}
