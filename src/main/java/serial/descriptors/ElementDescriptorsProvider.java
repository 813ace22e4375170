package serial.descriptors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.StructureKind;

/**
 * Builds one object-kind descriptor per enum element, named owner name, a dot, then the element
 * name, so "Color" and "RED" give "Color.RED".
 */
public final class ElementDescriptorsProvider implements Function0 {
    public final String name;
    public final int size;
    public final SerialDescriptor descriptor;

    public ElementDescriptorsProvider(int i, String str, SerialDescriptor enumTypeDescriptor) {
        this.size = i;
        this.name = str;
        this.descriptor = enumTypeDescriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.size;
        SerialDescriptor[] typeDescriptorArr = new SerialDescriptor[i];
        // size must not exceed the number of element names, or the lookup throws.
        for (int i2 = 0; i2 < i; i2++) {
            typeDescriptorArr[i2] = SerialDescriptorsKt.buildSerialDescriptor(this.name + '.' + this.descriptor.getElementName(i2), StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], builder -> Unit.INSTANCE);
        }
        return typeDescriptorArr;
    }
}
