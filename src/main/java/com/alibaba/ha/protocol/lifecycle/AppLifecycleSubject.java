/*
 * Process-wide singleton that passes activity lifecycle events and app foreground/background
 * events to a list of LifecycleObserver instances, calling them in the order they were added.
 * Every dispatch method first requires the main thread and throws IllegalStateException otherwise,
 * and changes to the observer list are also moved to the main thread, so the list is only touched
 * from one thread. It also keeps two counters, updated from the start and stop events, that
 * callers can read through getters.
 */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.emas.apm.lifecycle.LifecycleObserver;

import java.util.ArrayList;

public class AppLifecycleSubject {

    /**
     * Holder class whose private INSTANCE is created when SingleTon is first initialized, which
     * happens on the first getInstance call, so the subject is built lazily and exactly once under
     * the class-initialization rules.
     */
    public static class SingleTon {
        private static AppLifecycleSubject INSTANCE = new AppLifecycleSubject();

        private SingleTon() {
        }
    }

    public static AppLifecycleSubject getInstance() {
        return SingleTon.INSTANCE;
    }

    private AppLifecycleSubject() {
    }


    /**
     * Observers in registration order; an ArrayList allows the same observer to be added twice,
     * and that observer then receives each event twice.
     */
    private ArrayList<LifecycleObserver> mObservers = new ArrayList<>();


    /**
     * Guards each dispatch: calling any onActivity*, onForeground or onBackground method off the
     * main thread throws IllegalStateException before any observer is reached or any counter
     * changes.
     */
    private void checkThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException();
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        checkThread();
        // The size is read once before the loop. An observer added from inside a callback
        // (addObserver adds it at once on the main thread) is appended to the list but not called
        // for this event.
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityCreated(activity, bundle);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityDestroyed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPaused(activity);
        }
    }

    public void onActivityPostCreated(Activity activity, Bundle bundle) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostCreated(activity, bundle);
        }
    }

    public void onActivityPostDestroyed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostDestroyed(activity);
        }
    }

    public void onActivityPostPaused(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostPaused(activity);
        }
    }

    public void onActivityPostResumed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostResumed(activity);
        }
    }

    public void onActivityPostSaveInstanceState(Activity activity, Bundle bundle) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostSaveInstanceState(activity, bundle);
        }
    }

    public void onActivityPostStarted(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostStarted(activity);
        }
    }

    public void onActivityPostStopped(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPostStopped(activity);
        }
    }

    public void onActivityPreCreated(Activity activity, Bundle bundle) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreCreated(activity, bundle);
        }
    }

    public void onActivityPreDestroyed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreDestroyed(activity);
        }
    }

    public void onActivityPrePaused(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPrePaused(activity);
        }
    }

    public void onActivityPreResumed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreResumed(activity);
        }
    }

    public void onActivityPreSaveInstanceState(Activity activity, Bundle bundle) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreSaveInstanceState(activity, bundle);
        }
    }

    public void onActivityPreStarted(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreStarted(activity);
        }
    }

    public void onActivityPreStopped(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityPreStopped(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityResumed(activity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivitySaveInstanceState(activity, bundle);
        }
    }

    /**
     * Incremented on each start and decremented on each stop, so it tracks the activities
     * currently started.
     */
    private int activeActivityCount = 0;
    /**
     * Only ever grows and counts every start, including restarts of the same activity.
     */
    private int totalActivityCount = 0;

    public void onActivityStarted(Activity activity) {
        checkThread();
        // The counters change before observers run, so an observer reading getActiveActivityCount
        // inside onActivityStarted already sees this activity counted.
        activeActivityCount++;
        totalActivityCount++;
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityStarted(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
        checkThread();
        // Also decremented first: when the only started activity stops, observers see an active
        // count of 0 during their onActivityStopped.
        activeActivityCount--;
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onActivityStopped(activity);
        }
    }

    public void onBackground(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onBackground(activity);
        }
    }

    public void onForeground(Activity activity) {
        checkThread();
        for (int i = 0, size = mObservers.size(); i < size; i++) {
            mObservers.get(i).onForeground(activity);
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the task at once on the main thread and otherwise posts it to the main looper, so a
     * call from a background thread takes effect later, after this method returns.
     */
    private void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Registration goes through runOnMain so the list changes only on the main thread; an observer
     * added from another thread misses any events dispatched before the posted add runs.
     */
    public void addObserver(final LifecycleObserver observer) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mObservers.add(observer);
            }
        });
    }

    /**
     * Always posted, on the main thread too, so an observer removed from inside a callback stays
     * in the list until the dispatch in progress has ended.
     */
    public void removeObserver(final LifecycleObserver observer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mObservers.remove(observer);
            }
        });
    }

    /**
     * Started minus stopped: for example, three starts and one stop give 2.
     */
    public int getActiveActivityCount() {
        return activeActivityCount;
    }

    /**
     * Counts every start, so one activity stopped and started again adds 2 in total.
     */
    public int getTotalActivityCount() {
        return totalActivityCount;
    }
}
