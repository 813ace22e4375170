package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * All callbacks default to no-ops, so an implementation overrides only the events it needs.
 */
public interface LifecycleObserver {

    /**
     * The Pre and Post callbacks are only forwarded when the platform reports them, so they may
     * never fire on older releases.
     */
    default void onActivityPreStarted(@NonNull Activity activity){}
    default void onActivityPostStarted(@NonNull Activity activity){}
    default void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){}
    default void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){}
    default void onActivityPreResumed(@NonNull Activity activity){}
    default void onActivityPostResumed(@NonNull Activity activity){}
    default void onActivityPostPaused(@NonNull Activity activity){}
    default void onActivityPrePaused(@NonNull Activity activity){}
    default void onActivityPreStopped(@NonNull Activity activity){}
    default void onActivityPostStopped(@NonNull Activity activity){}
    default void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState){}
    default void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState){}
    default void onActivityPreDestroyed(@NonNull Activity activity){}
    default void onActivityPostDestroyed(@NonNull Activity activity){}
    default void onActivityPaused(@NonNull Activity activity){}
    default void onActivityResumed(@NonNull Activity activity){}

    /**
     * This triggers whenever an activity in the app is started.
     *
     * @param activity the started activity instance.
     */
    default void onActivityStarted(@NonNull Activity activity){}

    /**
     * This triggers whenever an activity in the app is stopped.
     *
     * @param activity the stopped activity instance.
     */
    default void onActivityStopped(@NonNull Activity activity){}

    /**
     * This triggers whenever an activity in the app is created.
     *
     * @param activity           the created activity instance.
     * @param savedInstanceState the saved state bundle of the activity.
     */
    default void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState){}


    /**
     * This triggers whenever an activity in the app saves its instance state.
     *
     * @param activity           the activity instance.
     * @param savedInstanceState the bundle the state is saved to.
     */
    default void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
    }

    /**
     * This triggers whenever an activity in the app is destroyed.
     *
     * @param activity the destroyed activity instance.
     */
    default void onActivityDestroyed(@NonNull Activity activity){}

    /**
     * This triggers whenever the app comes to the foreground, i.e. the first
     * activity is started.
     *
     * @param activity the started activity instance.
     */
    default void onForeground(@NonNull Activity activity) {}

    /**
     * This triggers whenever the app goes to the background, i.e. the last
     * started activity is stopped.
     *
     * @param activity the stopped activity instance.
     */
    default void onBackground(@NonNull Activity activity) {}

}
