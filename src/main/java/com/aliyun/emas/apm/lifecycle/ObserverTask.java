package com.aliyun.emas.apm.lifecycle;


/**
 * A generic task that runs one of several actions picked by type, with target and argument cast to
 * match the chosen action.
 */
public final class ObserverTask implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    public ObserverTask(int n, Object object, Object object2) {
        this.type = n;
        this.target = object;
        this.argument = object2;
    }

    @Override
    public final void run() {
        // The type decides the cast: 0 adds an observer to a subject.
        switch (this.type) {
            case 0: {
                AppLifecycleSubject.addObserverTo((AppLifecycleSubject)this.target, (LifecycleObserver)this.argument);
                return;
            }
            default:
                // Types 1 and up were the merged IronSource and Unity Ads tasks, dropped here.
                return;
        }
    }
}
