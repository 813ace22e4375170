package app.transport.runtime;

import app.callbacks.EventUploader;
import app.callbacks.InitializerProvider;
import app.callbacks.Result;
import app.callbacks.StartupInitializer;

import clocks.UptimeClock;

import inject.RequestStatus;

import scheduling.AdManager;
import scheduling.SchedulerProvider;

import timing.WallTimeClock;

/**
 * Provider that builds a new TransportRuntime on every get, with fresh wall and uptime clocks each
 * time.
 */
public final class TransportRuntimeFactory implements RequestStatus {
    public final Result clockProvider;
    public final SchedulerProvider eventStoreProvider;
    public final InitializerProvider initializerProvider;

    @Override
    public final Object get() {
        // Argument order matters: the provider named eventStoreProvider fills the AdManager slot
        // and clockProvider fills the EventUploader slot.
        return new TransportRuntime(new WallTimeClock(), new UptimeClock(), (AdManager) this.eventStoreProvider.get(), (EventUploader) this.clockProvider.get(), (StartupInitializer) this.initializerProvider.get());
    }

    public TransportRuntimeFactory(SchedulerProvider eventStoreProvider, Result clockProvider, InitializerProvider initializerProvider) {
        this.eventStoreProvider = eventStoreProvider;
        this.clockProvider = clockProvider;
        this.initializerProvider = initializerProvider;
    }
}
