package serial.descriptors;

import kotlin.jvm.functions.Function0;

import serial.types.StructureType;
import serial.types.TypeDescriptor;
import serial.types.TypeDescriptors;

/**
 * Builds an object-kind descriptor with no type parameters, whose elements are filled in by
 * ObjectElementsBuilder from the codec.
 */
public final class ContextualDescriptorProvider implements Function0 {
    public final String name;
    public final ObjectCodec builder;

    public ContextualDescriptorProvider(String str, ObjectCodec objectCodec) {
        this.name = str;
        this.builder = objectCodec;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return TypeDescriptors.buildWith(this.name, StructureType.ObjectType.INSTANCE, new TypeDescriptor[0], new ObjectElementsBuilder(this.builder));
    }
}
