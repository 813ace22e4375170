package serial.descriptors;

import kotlin.jvm.functions.Function0;

/**
 * Returns the codec's override descriptor when one is set; otherwise builds an enum descriptor
 * from the enum constants.
 */
public final class EnumDescriptorProvider implements Function0 {
    public final String name;
    public final EnumCodec codec;

    public EnumDescriptorProvider(EnumCodec enumCodec, String str) {
        this.codec = enumCodec;
        this.name = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        EnumCodec enumCodec = this.codec;
        GeneratedDescriptor generatedDescriptor = enumCodec.descriptorOverride;
        if (generatedDescriptor == null) {
            Enum[] enumArr = enumCodec.values;
            String str = this.name;
            generatedDescriptor = new EnumTypeDescriptor(str, enumArr.length);
            // Elements are added in constant order using name(), and each is marked non-optional.
            for (Enum entry : enumArr) {
                generatedDescriptor.addElement(entry.name(), false);
            }
        }
        return generatedDescriptor;
    }
}
