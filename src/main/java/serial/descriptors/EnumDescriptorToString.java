package serial.descriptors;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * Formats one element as "name: type", for example index 0 with name "id" and type "kotlin.Int"
 * gives "id: kotlin.Int".
 */
public final class EnumDescriptorToString implements Function1 {
    public final PluginGeneratedSerialDescriptor owner;

    public EnumDescriptorToString(PluginGeneratedSerialDescriptor generatedDescriptor) {
        this.owner = generatedDescriptor;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The index must lie within the element names, or the lookup throws.
        int intValue = (Integer) obj;
        PluginGeneratedSerialDescriptor generatedDescriptor = this.owner;
        return generatedDescriptor.getElementName(intValue) + ": " + generatedDescriptor.getElementDescriptor(intValue).getSerialName();
    }
}
