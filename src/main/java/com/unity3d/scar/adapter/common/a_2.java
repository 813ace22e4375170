package com.unity3d.scar.adapter.common;

import requests.AdRequest;

/** Holds a listener and a counter that is incremented under this instance's lock. */
public final class a_2 {
    public AdRequest.Listener b;
    public int a = 0;

    /**
     * Synchronized so concurrent callers never lose an increment; reads of the counter field
     * itself are not locked.
     */
    public final synchronized void a() {
        this.a++;
    }
}
