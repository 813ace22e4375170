package app.paywall.tasks;

import com.facebook.imagepipeline.core.ProducerSequenceFactory;
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import descriptors.ValueDescriptor;

import lazyvalue.LazyHolder;

import serialdesc.DescriptorTools;
import serialdesc.GeneratedDescriptor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 dispatching on action: 0 reports an ad unlock, 1 calls ProducerSequenceFactory.c,
 * other values build a descriptor.
 */
public final class UnlockSupplier implements Function0 {
    public final Object target;

    public UnlockSupplier(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.action) {
            case 0:
                ((PlayerExitOverlayServiceImpl.ExitOverlaySession) this.target).paywallView.invokeAdUnlockSuccess();
                return Unit.INSTANCE;
            case 1:
                return ProducerSequenceFactory.c((ProducerSequenceFactory) this.target);
            default:
                GeneratedDescriptor descriptor = (GeneratedDescriptor) this.target;
                // Reading the lazy holder computes the type-parameter descriptors on first use.
                return DescriptorTools.apply(descriptor, (ValueDescriptor[]) ((LazyHolder) descriptor.typeParameterDescriptors).getValue());
        }
    }
}
