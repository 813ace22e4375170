package app.transport.runtime;

import app.callbacks.EventUploader;
import app.callbacks.JsonParsers;
import app.callbacks.StartupInitializer;

import android.content.Context;

import clocks.Clock;

import scheduling.AdManager;

import transportapi.EventPriority;
import transportapi.PackManager;

import java.util.Collections;
import java.util.Set;

/**
 * Process-wide holder. initialize must run before getInstance, which otherwise throws
 * IllegalStateException.
 */
public final class TransportRuntime {
    public static volatile RuntimeComponent instance;
    public final Clock wallClock;
    public final Clock uptimeClock;
    public final AdManager scheduler;
    public final EventUploader uploader;

    public static TransportRuntime getInstance() {
        RuntimeComponent component = instance;
        if (component == null) {
            throw new IllegalStateException("Not initialized!");
        }
        // Each call asks the component's provider, so whether the same runtime comes back depends
        // on how that provider is scoped.
        return component.runtimeProvider.get();
    }

    public static void initialize(Context context) {
        // Double-checked locking. The volatile field lets the unlocked read see a fully built
        // component, and the second check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (TransportRuntime.class) {
                if (instance == null) {
                    RuntimeComponent.Builder builder = new RuntimeComponent.Builder();
                    // Throws NullPointerException on a null context before the builder is filled.
                    context.getClass();
                    builder.context = context;
                    instance = builder.build();
                }
            }
        }
    }

    public final EventTransportFactory createTransport(Destination intent) {
        // A null intent falls back to a single "proto" entry and carries no extras.
        Set set = intent != null ? Collections.unmodifiableSet(intent.a()) : Collections.singleton(new PackManager("proto"));
        byte[] extras = intent != null ? intent.getExtras() : null;
        EventPriority priority = EventPriority.DEFAULT;
        return new EventTransportFactory(set, new BackendContext("cct", extras, priority), this);
    }

    /**
     * Constructing the runtime queues startup work on the initializer's executor, so every
     * construction schedules it again.
     */
    public TransportRuntime(Clock wallClock, Clock uptimeClock, AdManager scheduler, EventUploader uploader, StartupInitializer backend) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        backend.executor.execute(new JsonParsers(backend, 0));
    }
}
