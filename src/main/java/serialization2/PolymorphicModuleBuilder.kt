/*
 * Collects subclass-and-serializer pairs for one polymorphic base class, then copies them into a
 * SerializersModuleBuilder. Calls to registerSubclass must come before applyTo for the pair to be
 * included.
 */
package serialization2

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModuleBuilder

class PolymorphicModuleBuilder<Base : Any>(baseClass: KClass<Base>) {

    val baseClass: KClass<Base> = baseClass
    /**
     * Keeps registration order and duplicates alike; applyTo replays each entry as stored.
     */
    val registrations: MutableList<Pair<KClass<out Base>, KSerializer<out Base>>> =
        mutableListOf()

    fun applyTo(builder: SerializersModuleBuilder) {
        registrations.forEach { (clazz, serializer) ->
            @Suppress("UNCHECKED_CAST")
            val subclass = clazz as KClass<Base>
            @Suppress("UNCHECKED_CAST")
            val typedSerializer = serializer as KSerializer<Base>
            builder.polymorphic(baseClass, subclass, typedSerializer)
        }
    }

    fun <T : Base> registerSubclass(
        subclass: KClass<T>,
        serializer: KSerializer<T>
    ) {
        registrations += subclass to serializer
    }
}
