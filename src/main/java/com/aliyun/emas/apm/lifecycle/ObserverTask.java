package com.aliyun.emas.apm.lifecycle;

import com.ironsource.hb_2;
import com.ironsource.jb_2;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.services.ads.UnityAdsImplementation;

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
        // The type decides the cast: 0 adds an observer to a subject, and any value other than 0
        // or 1 takes the default branch.
        switch (this.type) {
            case 0: {
                AppLifecycleSubject.addObserverTo((AppLifecycleSubject)this.target, (LifecycleObserver)this.argument);
                return;
            }
            case 1: {
                hb_2.j((hb_2)this.target, (jb_2)this.argument);
                return;
            }
            default: {
                UnityAdsImplementation.c((IUnityAdsLoadListener)this.target, (String)this.argument);
                return;
            }
        }
    }
}
