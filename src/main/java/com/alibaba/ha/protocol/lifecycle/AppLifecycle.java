/*
 * Registered as Android activity lifecycle callbacks, it forwards every callback unchanged to the
 * AppLifecycleSubject singleton, which passes it on to the observers. It also counts activities
 * that are started but not yet stopped, and it turns the changes in that count into app-level
 * foreground and background events. Each forward reaches the subject before any foreground or
 * background event, so observers see an activity's start before the foreground it caused, and its
 * stop before the background.
 */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onActivityStarted and onActivityStopped; only these two
     * callbacks read and write it, and Android delivers them on the main thread.
     */
    private int count = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivityPostCreated(activity, bundle);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostDestroyed(activity);
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostPaused(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostResumed(activity);
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivityPostSaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostStarted(activity);
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostStopped(activity);
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivityPreCreated(activity, bundle);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreDestroyed(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPrePaused(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreResumed(activity);
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivityPreSaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreStarted(activity);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        AppLifecycleSubject.getInstance().onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityStarted(activity);
        // Only a start from zero signals foreground. Starting A and then B goes 0→1 with
        // onForeground, then 1→2 with no event, so moving between activities does not repeat it.
        if (count == 0) {
            AppLifecycleSubject.getInstance().onForeground(activity);
        }
        count++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityStopped(activity);
        // The decrement comes before the check. Stopping two started activities goes 2→1 with no
        // event, then 1→0 and onBackground fires; the stops need not come in the same order as the
        // starts.
        count--;
        if (count == 0) {
            AppLifecycleSubject.getInstance().onBackground(activity);
        }
    }
}
