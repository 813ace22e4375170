// Stand-in for Aliyun EMAS APM's ExecutorsRegistrar (the SDK class is not held; the factories and
// providers it hands out are in the project): one background, blocking, lightweight and scheduled
// pool per process, each registered under its qualifier.
package com.aliyun.emas.apm.concurrent;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Qualified;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ExecutorsRegistrar implements ComponentRegistrar {
    private static ScheduledExecutorService background;
    private static ScheduledExecutorService blocking;
    private static ScheduledExecutorService lightweight;
    private static ScheduledExecutorService scheduled;

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(Qualified.qualified(Background.class, ScheduledExecutorService.class),
                        Qualified.qualified(Background.class, ExecutorService.class),
                        Qualified.qualified(Background.class, Executor.class))
                        .factory(new BackgroundExecutorComponentFactory()).build(),
                Component.builder(Qualified.qualified(Blocking.class, ScheduledExecutorService.class),
                        Qualified.qualified(Blocking.class, ExecutorService.class),
                        Qualified.qualified(Blocking.class, Executor.class))
                        .factory(new BlockingExecutorComponentFactory()).build(),
                Component.builder(Qualified.qualified(Lightweight.class, ScheduledExecutorService.class),
                        Qualified.qualified(Lightweight.class, ExecutorService.class),
                        Qualified.qualified(Lightweight.class, Executor.class))
                        .factory(new LightweightExecutorComponentFactory()).build(),
                Component.builder(ScheduledExecutorService.class)
                        .factory(new ScheduledExecutorComponentFactory()).build());
    }

    public static synchronized ScheduledExecutorService getBackgroundExecutor(ComponentContainer container) {
        if (background == null) background = (ScheduledExecutorService) new BackgroundExecutorProvider().get();
        return background;
    }

    public static synchronized ScheduledExecutorService getBlockingExecutor(ComponentContainer container) {
        if (blocking == null) blocking = (ScheduledExecutorService) new BlockingExecutorProvider().get();
        return blocking;
    }

    public static synchronized ScheduledExecutorService getLightweightExecutor(ComponentContainer container) {
        if (lightweight == null) lightweight = (ScheduledExecutorService) new LightweightExecutorProvider().get();
        return lightweight;
    }

    public static synchronized ScheduledExecutorService getScheduledExecutor(ComponentContainer container) {
        if (scheduled == null) scheduled = (ScheduledExecutorService) new ScheduledExecutorProvider().get();
        return scheduled;
    }

    public static ScheduledExecutorService createBackgroundExecutor() {
        return pool("Apm Background", 4);
    }

    public static ScheduledExecutorService createBlockingExecutor() {
        return pool("Apm Blocking", 4);
    }

    public static ScheduledExecutorService createLightweightExecutor() {
        return pool("Apm Lite", Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public static ScheduledExecutorService createScheduledExecutor() {
        return pool("Apm Scheduler", 1);
    }

    private static ScheduledExecutorService pool(String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        return new ScheduledThreadPoolExecutor(threads, r -> {
            Thread t = new Thread(r, name + " Thread #" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        });
    }
}
