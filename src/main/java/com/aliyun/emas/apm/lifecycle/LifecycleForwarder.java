/*
 * Receives every activity lifecycle callback from the Application and passes each one to the
 * shared AppLifecycleSubject, one dispatch method per callback. On top of that it derives
 * foreground and background transitions from its own count of started activities. The first start
 * emits foreground, and the stop that brings the count back to zero emits background. The count
 * lives in each instance, so transitions are tracked per registered forwarder; the provider
 * registers one when it is created.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.StartupTime;

public class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    
    /**
     * Static, so StartupTime.now() runs once, when this class is initialized. That happens no
     * later than the first forwarder being built in the provider's onCreate.
     */
    public static final StartupTime startupTime = StartupTime.now();
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLifecycleSubject.getInstance().dispatchActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The start dispatch goes out before the foreground check, so for the first activity
        // observers get onActivityStarted first and then onForeground.
        AppLifecycleSubject.getInstance().dispatchActivityStarted(activity);
        // Example: from zero, starting A fires foreground and sets the count to 1. Starting B
        // while A is still started fires nothing extra and sets the count to 2.
        if (startedActivityCount == 0) {
            AppLifecycleSubject.getInstance().dispatchForeground(activity);
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirrors the start order: the stop dispatch goes out first, then the count falls, and
        // background fires only on reaching zero. Example: with A and B started, stopping B leaves
        // 1 and fires no event; stopping A leaves 0 and fires background.
        AppLifecycleSubject.getInstance().dispatchActivityStopped(activity);
        startedActivityCount--;
        if (startedActivityCount == 0) {
            AppLifecycleSubject.getInstance().dispatchBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AppLifecycleSubject.getInstance().dispatchActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityDestroyed(activity);
    }

    /**
     * Initialized with the object, before any callback can run, even though it is declared after
     * the methods. It moves in step with the subject's activeActivityCount, but is kept separately
     * here.
     */
    private int startedActivityCount = 0;

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The platform only delivers the Pre and Post callbacks on API 29 and later. On older
        // versions these forwarding methods are never called.
        AppLifecycleSubject.getInstance().dispatchActivityPreCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        AppLifecycleSubject.getInstance().dispatchActivityPostCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPreStarted(activity);
    }

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPostStarted(activity);
    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPreResumed(activity);
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPostResumed(activity);
    }

    @Override
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        AppLifecycleSubject.getInstance().dispatchActivityPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        AppLifecycleSubject.getInstance().dispatchActivityPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPrePaused(activity);
    }

    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPostPaused(activity);
    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPreDestroyed(activity);
    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPostDestroyed(activity);
    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPreStopped(activity);
    }

    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {
        AppLifecycleSubject.getInstance().dispatchActivityPostStopped(activity);
    }
}
