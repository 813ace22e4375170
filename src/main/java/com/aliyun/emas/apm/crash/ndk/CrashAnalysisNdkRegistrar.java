/*
 * Registers the NDK crash component with the component framework: a CrashAnalysisNativeComponent
 * that needs a Context, is built by createNativeComponent and is created eagerly in the default
 * app, plus a library version entry under the same name.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class CrashAnalysisNdkRegistrar implements ComponentRegistrar {
    /**
     * Factory for the component; passes the container's Context and true to
     * NativeComponents.create.
     */
    public final CrashAnalysisNativeComponent createNativeComponent(ComponentContainer componentContainer) {
        return NativeComponents.create(componentContainer.get(Context.class), true);
    }

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(new Component[]{Component.builder(CrashAnalysisNativeComponent.class).name("ApmCrashAnalysisNdk").add(Dependency.required(Context.class)).factory(this::createNativeComponent).eagerInDefaultApp().build(), LibraryVersionComponent.create("ApmCrashAnalysisNdk", "1.3.0")});
    }
}
