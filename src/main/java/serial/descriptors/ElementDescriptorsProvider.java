package serial.descriptors;

import kotlin.jvm.functions.Function0;

import serial.types.StructureType;
import serial.types.TypeDescriptor;
import serial.types.TypeDescriptors;

/**
 * Builds one object-kind descriptor per enum element, named owner name, a dot, then the element
 * name, so "Color" and "RED" give "Color.RED".
 */
public final class ElementDescriptorsProvider implements Function0 {
    public final String name;
    public final int size;
    public final EnumTypeDescriptor descriptor;

    public ElementDescriptorsProvider(int i, String str, EnumTypeDescriptor enumTypeDescriptor) {
        this.size = i;
        this.name = str;
        this.descriptor = enumTypeDescriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.size;
        TypeDescriptor[] typeDescriptorArr = new TypeDescriptor[i];
        // size must not exceed the number of element names, or the lookup throws.
        for (int i2 = 0; i2 < i; i2++) {
            typeDescriptorArr[i2] = TypeDescriptors.build(this.name + '.' + this.descriptor.elementNames[i2], StructureType.ObjectType.INSTANCE, new TypeDescriptor[0]);
        }
        return typeDescriptorArr;
    }
}
