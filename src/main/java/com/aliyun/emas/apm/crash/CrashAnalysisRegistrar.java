/*
 * Registers the crash-analysis component with the component framework, together with a version
 * entry for the library. The factory only builds an ApmCrashAnalysis when
 * ApmCrashAnalysisComponent is in the configured components, and otherwise yields null. When it
 * does build, it first installs the container's Logger into the internal logger. It then passes
 * the container's context, session, settings, startup time, key/value provider, both executors and
 * the two deferred sub-components to ApmCrashAnalysis.create, and logs how long that took.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.google.firebase.events.Subscriber;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CrashAnalysisRegistrar implements ComponentRegistrar {
    /**
     * Qualified keys pair an annotation with ExecutorService, so the Background and Blocking
     * executors resolve to separate bindings even though both share one type.
     */
    private final Qualified<ExecutorService> backgroundExecutor =
            Qualified.qualified(
                    Background.class, ExecutorService.class);
    private final Qualified<ExecutorService> blockingExecutor =
            Qualified.qualified(
                    Blocking.class, ExecutorService.class);

    @Override
    public List<Component<?>> getComponents() {
        // The native and ANR components are deferred dependencies, so creation does not wait for
        // them and they may become available later. eagerInDefaultApp makes the framework build
        // this component at startup of the default app rather than on first request.
        return Arrays.asList(
                Component.builder(ApmCrashAnalysis.class)
                        .name("ApmCrashAnalysis")
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(backgroundExecutor))
                        .add(Dependency.required(blockingExecutor))
                        .add(Dependency.deferred(CrashAnalysisNativeComponent.class))
                        .add(Dependency.deferred(CrashAnalysisAnrComponent.class))
                        .add(Dependency.required(Subscriber.class))
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(CustomKeyValueProvider.class))
                        .add(Dependency.required(Logger.class))
                        .factory(this::createComponent)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmCrashAnalysis", "3.5.0"));
    }

    // Returns null when crash analysis is not enabled in the options
    private ApmCrashAnalysis createComponent(ComponentContainer container) {
        // The context is fetched before the check because its options decide whether anything else
        // is resolved at all.
        ApmContext context = container.get(ApmContext.class);
        // Membership is tested by class, so only the presence of ApmCrashAnalysisComponent in the
        // options enables creation.
        if (context.getOptions().getComponents().contains(ApmCrashAnalysisComponent.class)) {
            long startTimeMills = System.currentTimeMillis();
            // The container's Logger is installed before create runs, and the timing message below
            // is written afterwards through getLogger.
            com.aliyun.emas.apm.crash.internal.Logger.setLogger(container.get(Logger.class));
            ApmCrashAnalysis crashAnalysis =
                    ApmCrashAnalysis.create(
                            context,
                            container.get(ApmSession.class),
                            container.getDeferred(CrashAnalysisNativeComponent.class),
                            container.getDeferred(CrashAnalysisAnrComponent.class),
                            container.get(Subscriber.class),
                            container.get(SettingProvider.class),
                            container.get(StartupTime.class),
                            container.get(CustomKeyValueProvider.class),
                            container.get(backgroundExecutor),
                            container.get(blockingExecutor)
                    );
            // Wall-clock time spent in create, for example a start of 1000 and an end of 1045
            // gives 45 ms.
            long blockTime = System.currentTimeMillis() - startTimeMills;
            com.aliyun.emas.apm.crash.internal.Logger.getLogger().i("Initializing CrashAnalysis blocked main for " + blockTime + " ms");
            return crashAnalysis;
        }
        return null;
    }
}
