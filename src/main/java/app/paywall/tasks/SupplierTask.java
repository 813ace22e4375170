package app.paywall.tasks;

import com.facebook.imagepipeline.core.ProducerSequenceFactory;
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import serialdesc.DescriptorArrays;
import serialdesc.GeneratedDescriptor;
import serialdesc.TypedSerializer;

import serializers.ValueSerializer;

import typeinfo.RetryLoadTask;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 dispatching on action; target's type depends on the action value.
 */
public final class SupplierTask implements Function0 {
    public final Object target;

    public SupplierTask(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.action) {
            case 0:
                ((PlayerExitOverlayServiceImpl.ExitOverlaySession) this.target).presentAdRetentionOrClose();
                return Unit.INSTANCE;
            case 1:
                return ProducerSequenceFactory.j((ProducerSequenceFactory) this.target);
            case 2:
                // Assumes a non-empty list; an empty one throws IndexOutOfBoundsException.
                return ((RetryLoadTask) ((List) this.target).get(0)).getClassifier();
            default:
                TypedSerializer serializer = ((GeneratedDescriptor) this.target).serializer;
                ValueSerializer[] typeSerializers;
                ArrayList list;
                // Without a serializer or its type-parameter serializers, null goes to
                // DescriptorArrays.of instead of an empty list.
                if (serializer != null && (typeSerializers = serializer.typeParametersSerializers()) != null) {
                    list = new ArrayList<>(typeSerializers.length);
                    for (ValueSerializer typeSerializer : typeSerializers) {
                        list.add(typeSerializer.getDescriptor());
                    }
                } else {
                    list = null;
                }
                return DescriptorArrays.of(list);
        }
    }
}
