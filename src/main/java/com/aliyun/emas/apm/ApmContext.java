/*
 * Holds one named monitoring context built from ApmOptions and keeps every context in a static map
 * guarded by a single lock, with "[DEFAULT]" being the name Apm uses. The constructor assembles a
 * ComponentRuntime from discovered registrars plus fixed components such as options, session,
 * settings, user info, reporter and logger, then wires the lifecycle reporter to the blocking
 * executor. createInstance registers the context and runs eager initialization. While the device
 * is in Direct Boot, that initialization is deferred to a USER_UNLOCKED receiver. After delete,
 * accessors throw.
 */
package com.aliyun.emas.apm;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.collection.ArrayMap;
import androidx.core.os.UserManagerCompat;

import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentDiscovery;
import com.aliyun.emas.apm.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Qualified;
import com.aliyun.emas.apm.concurrent.ExecutorsRegistrar;
import com.google.firebase.inject.Provider;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.lifecycle.LifecycleForwarder;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.settings.SettingsController;
import com.aliyun.emas.apm.user.UserProvider;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.ProcessUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ApmContext {
    private static final Object lock = new Object();
    /**
     * Name-to-context map. Every read and write goes through lock, including the unlock receiver's
     * iteration.
     */
    static final Map instances = new ArrayMap<>();
    private static final StartupTime startupTime = LifecycleForwarder.startupTime;
    /**
     * A single session shared by every context in the process, so they all carry the same session
     * id.
     */
    private static final ApmSession sharedSession = new ApmSession();
    /**
     * Flipped once by delete. checkNotDeleted then makes getName, get, getApplicationContext and
     * getOptions throw IllegalStateException.
     */
    private final AtomicBoolean deleted = new AtomicBoolean();
    private final ComponentRuntime componentRuntime;
    private final String name;
    private final ApmOptions options;
    private final Context applicationContext;
    private final SettingsController settingsController;
    private final ApmLifecycleReporter lifecycleHub;

    public ApmContext(Context applicationContext, String name, ApmOptions options) {
        // A null context or null options, or an empty name, fail at once through Preconditions.
        this.applicationContext = Preconditions.checkNotNull(applicationContext);
        this.name = Preconditions.checkNotEmpty(name);
        this.options = Preconditions.checkNotNull(options);
        StartupTime simpleStartupTime = startupTime;
        ApmLogger apmLogger = new ApmLogger("Apm");
        apmLogger.setVerbose(options.isOpenDebug());
        this.settingsController = new SettingsController(applicationContext, options, apmLogger);
        UserInfoProvider userInfoProvider = UserInfoProvider.instance;
        // Seeds the shared user info with the values folded into the options by Apm.setUserId and
        // setUserNick before start.
        userInfoProvider.setUserId(options.getUserId());
        userInfoProvider.setUserNick(options.getUserNick());
        ApmReporter reporter = new ApmReporter(applicationContext, options, sharedSession, apmLogger, simpleStartupTime);
        // Trace sections nest: Apm wraps ComponentDiscovery and Runtime, and the two final
        // endSection calls close Runtime and then Apm.
        TraceHelper.beginSection("Apm");
        TraceHelper.beginSection("ComponentDiscovery");
        // Registrars declared for ComponentDiscoveryService come back as providers and are
        // instantiated only when the runtime needs them.
        List<Provider<ComponentRegistrar>> registrarProviders = ComponentDiscovery.forContext(applicationContext, ComponentDiscoveryService.class).discoverLazy();
        TraceHelper.endSection();
        TraceHelper.beginSection("Runtime");
        // Each fixed object is registered under the type other components request, for example
        // settingsController as SettingProvider and the shared CustomKeyValueStore as
        // CustomKeyValueProvider. MainThreadExecutor is the runtime's default executor.
        this.componentRuntime = ComponentRuntime.builder(MainThreadExecutor.INSTANCE).addLazyComponentRegistrars(registrarProviders).addComponentRegistrar(new ApmCommonRegistrar()).addComponentRegistrar(new ExecutorsRegistrar()).addComponent(Component.of(applicationContext, Context.class)).addComponent(Component.of(this, ApmContext.class)).addComponent(Component.of(options, ApmOptions.class)).addComponent(Component.of(sharedSession, ApmSession.class)).addComponent(Component.of(this.settingsController, SettingProvider.class)).addComponent(Component.of(userInfoProvider, UserProvider.class)).addComponent(Component.of(reporter, Reporter.class)).addComponent(Component.of(apmLogger, Logger.class)).addComponent(Component.of(simpleStartupTime, StartupTime.class)).addComponent(Component.of(CustomKeyValueStore.getInstance(), CustomKeyValueProvider.class)).setProcessor(new TracingComponentProcessor()).build();
        this.lifecycleHub = new ApmLifecycleReporter();
        this.lifecycleHub.setReportClient(reporter);
        this.lifecycleHub.setSettingsController(this.settingsController);
        this.lifecycleHub.setStartupTime(simpleStartupTime);
        // The executor comes from the runtime just built, so this step must follow build. The
        // lifecycle reporter and the settings controller then share it.
        Executor executor = componentRuntime.get(Qualified.qualified(Blocking.class, ExecutorService.class));
        this.lifecycleHub.setExecutor(executor);
        settingsController.setExecutor(executor);
        TraceHelper.endSection();
        TraceHelper.endSection();
    }

    public static Object getLock() {
        return lock;
    }

    private void checkNotDeleted() {
        Preconditions.checkState(!this.deleted.get(), "Apm was deleted");
    }

    private ApmLifecycleReporter getLifecycleHub() {
        return this.lifecycleHub;
    }

    public static void clearInstancesForTest() {
        synchronized(lock) {
            instances.clear();
        }
    }

    private String getName() {
        this.checkNotDeleted();
        return this.name;
    }

    private void initializeComponents() {
        // While the user is locked, eager components and settings wait; the unlock receiver later
        // calls back into this method through tryInitialize.
        if(!UserManagerCompat.isUserUnlocked(this.applicationContext)) {
            Log.i("Apm", "Device in Direct Boot Mode: postponing initialization of Apm");
            UserUnlockReceiver.register(this.applicationContext);
        } else {
            Log.i("Apm", "Device unlocked: initializing Apm");
            // The flag passed to the runtime is true only for the "[DEFAULT]" context.
            this.componentRuntime.initializeEagerComponents(this.isDefaultInstance());
            this.settingsController.init();
        }
    }

    private boolean isDefaultInstance() {
        return "[DEFAULT]".equals(this.getName());
    }

    @NonNull
    public static ApmSession getApmSession() {
        return sharedSession;
    }

    @NonNull
    public static ApmContext getInstance() {
        synchronized(lock) {
            // Only the default context is returned here; other names in the map are not reachable
            // through this method.
            ApmContext defaultApp = (ApmContext)instances.get("[DEFAULT]");
            if(defaultApp == null) {
                throw new IllegalStateException("Apm is not initialized in this process " + ProcessUtils.getMyProcessName() + ". Make sure to call Apm.start() first.");
            } else {
                return defaultApp;
            }
        }
    }

    @Nullable
    public static ApmContext initialize(@Nullable ApmOptions apmOptions) {
        synchronized(lock) {
            // A second call returns the existing default context and ignores the new options.
            // getInstance takes the same lock again, which Java's reentrant monitors allow.
            if(!instances.containsKey("[DEFAULT]")) {
                if(apmOptions == null) {
                    Log.w("Apm", "Apm failed to initialize because apm options were not set. This usually means that you not invoke Apm.preStart(ApmOptions) before Apm.start().");
                    return null;
                } else {
                    return createInstance(apmOptions.getApplication(), apmOptions, "[DEFAULT]");
                }
            } else {
                return getInstance();
            }
        }
    }

    public void delete() {
        // Only the first delete removes the map entry; later calls do nothing.
        if(this.deleted.compareAndSet(false, true)) {
            synchronized(lock) {
                instances.remove(this.name);
            }
        }

    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof ApmContext)) {
            return false;
        } else {
            ApmContext other = (ApmContext)o;
            // Contexts compare by name only. other.getName() throws if the other context was
            // deleted.
            return this.name.equals(other.getName());
        }
    }

    @KeepForSdk
    public <T> T get(Class<T> clazz) {
        this.checkNotDeleted();
        return this.componentRuntime.get(clazz);
    }

    @NonNull
    public Context getApplicationContext() {
        this.checkNotDeleted();
        return this.applicationContext;
    }

    @NonNull
    public ApmOptions getOptions() {
        this.checkNotDeleted();
        return this.options;
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals.
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("name", this.name).add("options", this.options).toString();
    }

    public static void tryInitialize(ApmContext apm) {
        // Runs once at creation and again for each context when the unlock broadcast arrives.
        apm.initializeComponents();
    }

    private static ApmContext createInstance(Context context, ApmOptions options, String name) {
        name = normalizeName(name);
        // Falls back to the given context when getApplicationContext returns null.
        if(context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        ApmContext apm;
        // The duplicate check and the put share one synchronized block, so two threads cannot both
        // register the same name; a duplicate throws IllegalStateException.
        synchronized(lock) {
            boolean notInitialized = !instances.containsKey(name);
            Preconditions.checkState(notInitialized, "Apm has already initialized!");
            Preconditions.checkNotNull(context, "Application context cannot be null.");
            apm = new ApmContext(context, name, options);
            instances.put(name, apm);
        }

        // Initialization runs outside the lock, after the context is already visible in the map.
        tryInitialize(apm);
        // Lifecycle reporting starts only in the application's main process.
        if(com.aliyun.emas.apm.util.ProcessUtils.isMainProcess(options.getApplication())) {
            apm.getLifecycleHub().init(options);
        }

        return apm;
    }

    private static String normalizeName(String name) {
        return name.trim();
    }

    @TargetApi(24)
    public static class UserUnlockReceiver extends BroadcastReceiver {
        /**
         * Null until a receiver wins the compare-and-set in registerOnce; afterwards it holds that
         * receiver.
         */
        private static AtomicReference pendingRegistration = new AtomicReference();
        private final Context context;

        public UserUnlockReceiver(Context context) {
            this.context = context;
        }

        public static void register(Context context) {
            registerOnce(context);
        }

        // Registers a single receiver; concurrent callers lose the compare-and-set and return
        private static void registerOnce(Context context) {
            if(pendingRegistration.get() == null) {
                UserUnlockReceiver receiver = new UserUnlockReceiver(context);
                AtomicReference pendingReceiver = pendingRegistration;

                do {
                    if(pendingReceiver.compareAndSet(null, receiver)) {
                        context.registerReceiver(receiver, new IntentFilter("android.intent.action.USER_UNLOCKED"));
                        return;
                    }
                } while(pendingReceiver.get() == null);

            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs under the lock so concurrent create or delete calls cannot change the map
            // mid-iteration. Each context re-checks the unlock state inside initializeComponents.
            synchronized(ApmContext.getLock()) {
                Iterator iterator = ApmContext.instances.values().iterator();

                while(iterator.hasNext()) {
                    ApmContext apm = (ApmContext)iterator.next();
                    ApmContext.tryInitialize(apm);
                }
            }

            // The receiver is one-shot: it unregisters itself after handling the first broadcast.
            this.unregister();
        }

        public void unregister() {
            this.context.unregisterReceiver(this);
        }
    }
}
