package serial.descriptors;

import kotlin.jvm.functions.Function1;

/**
 * Formats one element as "name: type", for example index 0 with name "id" and type "kotlin.Int"
 * gives "id: kotlin.Int".
 */
public final class EnumDescriptorToString implements Function1 {
    public final GeneratedDescriptor owner;

    public EnumDescriptorToString(GeneratedDescriptor generatedDescriptor) {
        this.owner = generatedDescriptor;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The index must lie within elementNames, or the array access throws.
        int intValue = (Integer) obj;
        GeneratedDescriptor generatedDescriptor = this.owner;
        return generatedDescriptor.elementNames[intValue] + ": " + generatedDescriptor.getElementDescriptor(intValue).getTypeName();
    }
}
