/*
 * Fans activity lifecycle events out to a list of observers and keeps app-wide state derived from
 * those events: a background flag, counts of started activities, and weak references to created
 * activities. The LifecycleForwarder calls the dispatch methods. Each dispatch notifies the
 * observers in the order they were added. Observers are added through a type-0 ObserverTask run on
 * the main thread, and the single shared instance comes from the nested holder. The fields have no
 * synchronization; additions go through the main thread, and platform lifecycle callbacks arrive
 * there too.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AppLifecycleSubject {

    /**
     * Starts true, so the app counts as background until the first foreground dispatch clears it.
     */
    private boolean background = true;
    /**
     * Raw list of WeakReference<Activity> entries, so tracking never keeps a finished activity
     * alive. Readers cast each element back.
     */
    private final List activityRefs = new ArrayList<>();
    private final ArrayList<LifecycleObserver> observers = new ArrayList<>();
    /**
     * Goes up on each start and down on each stop, so it gives the number of started activities.
     * For example, two starts and one stop give 1.
     */
    private int activeActivityCount = 0;
    /**
     * Only ever incremented, so it counts every start since the process began, including restarts
     * of the same activity.
     */
    private int totalActivityCount = 0;

    /**
     * Holder idiom: the instance is built when the holder class is first initialized. The JVM does
     * this once and thread-safely.
     */
    public abstract static class SubjectHolder {
        private static final AppLifecycleSubject instance = new AppLifecycleSubject();

        public static AppLifecycleSubject get() {
            return instance;
        }
    }

    private AppLifecycleSubject() {
    }

    /**
     * Entry point for ObserverTask. It adds directly, without the main-thread hop that addObserver
     * makes.
     */
    public static void addObserverTo(AppLifecycleSubject subject, LifecycleObserver observer) {
        subject.insertObserver(observer);
    }

    public static void removeObserverFrom(AppLifecycleSubject subject, LifecycleObserver observer) {
        subject.removeObserverInternal(observer);
    }

    @NonNull
    public static AppLifecycleSubject getInstance() {
        return SubjectHolder.get();
    }

    public void addObserver(@NonNull LifecycleObserver observer) {
        // On the main thread the add happens immediately. Otherwise it is queued on the main
        // looper, and the observer misses any events dispatched before the post runs.
        runOnMainThread(new ObserverTask(0, this, observer));
    }

    public void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is tracked before observers are told, so an observer that calls exitApp
        // from this callback still finds it in the list.
        trackActivity(activity);
        for (LifecycleObserver observer : observers) {
            observer.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void dispatchActivityDestroyed(Activity activity) {
        // Untracked before observers run, so exitApp called from a destroy callback no longer
        // tries to finish this activity.
        removeActivity(activity);
        for (LifecycleObserver observer : observers) {
            observer.onActivityDestroyed(activity);
        }
    }

    public void dispatchActivityPaused(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPaused(activity);
        }
    }

    public void dispatchActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostCreated(activity, savedInstanceState);
        }
    }

    public void dispatchActivityPostDestroyed(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostDestroyed(activity);
        }
    }

    public void dispatchActivityPostPaused(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostPaused(activity);
        }
    }

    public void dispatchActivityPostResumed(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostResumed(activity);
        }
    }

    public void dispatchActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostSaveInstanceState(activity, outState);
        }
    }

    public void dispatchActivityPostStarted(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostStarted(activity);
        }
    }

    public void dispatchActivityPostStopped(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPostStopped(activity);
        }
    }

    public void dispatchActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreCreated(activity, savedInstanceState);
        }
    }

    public void dispatchActivityPreDestroyed(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreDestroyed(activity);
        }
    }

    public void dispatchActivityPrePaused(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPrePaused(activity);
        }
    }

    public void dispatchActivityPreResumed(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreResumed(activity);
        }
    }

    public void dispatchActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreSaveInstanceState(activity, outState);
        }
    }

    public void dispatchActivityPreStarted(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreStarted(activity);
        }
    }

    public void dispatchActivityPreStopped(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityPreStopped(activity);
        }
    }

    public void dispatchActivityResumed(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityResumed(activity);
        }
    }

    public void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : observers) {
            observer.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void dispatchActivityStarted(Activity activity) {
        // Both counters change before observers run, so a callback already reads the updated
        // counts.
        activeActivityCount++;
        totalActivityCount++;
        for (LifecycleObserver observer : observers) {
            observer.onActivityStarted(activity);
        }
    }

    public void dispatchActivityStopped(Activity activity) {
        activeActivityCount--;
        for (LifecycleObserver observer : observers) {
            observer.onActivityStopped(activity);
        }
    }

    /**
     * The forwarder calls this when its own started count falls to zero. The flag is set before
     * notifying, so isBackground agrees with the event inside callbacks.
     */
    public void dispatchBackground(Activity activity) {
        background = true;
        for (LifecycleObserver observer : observers) {
            observer.onBackground(activity);
        }
    }

    public void dispatchForeground(Activity activity) {
        background = false;
        for (LifecycleObserver observer : observers) {
            observer.onForeground(activity);
        }
    }

    /**
     * Finishes tracked activities newest first. It skips references already cleared by the
     * collector and activities that are already finishing or destroyed. It then clears the list
     * and ends the process, so nothing after a call to this method runs.
     */
    public void exitApp() {
        for (int i = activityRefs.size() - 1; i >= 0; --i) {
            Activity activity = ((WeakReference<Activity>) activityRefs.get(i)).get();
            if (null == activity) {
                continue;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            activity.finish();
        }
        activityRefs.clear();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public int getActiveActivityCount() {
        return activeActivityCount;
    }

    public int getTotalActivityCount() {
        return totalActivityCount;
    }

    public boolean isBackground() {
        return background;
    }


    public void removeObserver(@NonNull LifecycleObserver observer) {
        // Always posted, on the main thread too, so an observer removed from inside a callback
        // stays in the list until the dispatch in progress has ended.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(0, this, observer));
    }

    /**
     * No duplicate check: tracking the same activity twice adds two entries.
     */
    public void trackActivity(Activity activity) {
        activityRefs.add(new WeakReference<Activity>(activity));
    }

    /**
     * Matches by identity against each live referent and removes only the first match. Entries
     * whose activity was collected stay until exitApp clears the list.
     */
    public void removeActivity(Activity activity) {
        WeakReference<Activity> activityRef = null;
        for (WeakReference<Activity> ref : (List<WeakReference<Activity>>) activityRefs) {
            if (activity == ref.get()) {
                activityRef = ref;
                break;
            }
        }
        if (null != activityRef) {
            activityRefs.remove(activityRef);
        }
    }

    private void insertObserver(LifecycleObserver observer) {
        // No duplicate check: an observer added twice receives every event twice.
        observers.add(observer);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void removeObserverInternal(LifecycleObserver observer) {
        // ArrayList.remove(Object) drops the first equal element. An observer that is not present
        // is ignored.
        observers.remove(observer);
    }

    /**
     * Runs inline on the main thread. Otherwise it posts to the main looper, so the task runs
     * later in queue order.
     */
    private void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

}
