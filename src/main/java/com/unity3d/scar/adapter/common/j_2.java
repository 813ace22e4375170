/*
 * Abstract f_2 base sharing an AdRequest, a LoadedAd, a ConcurrentHashMap and an error queue fixed
 * at construction.
 */
package com.unity3d.scar.adapter.common;

import java.util.concurrent.ConcurrentHashMap;

import placements.LoadedAd;
import requests.AdRequest;

public abstract class j_2 implements f_2 {
    public AdRequest a;
    public final d_2<l_2> d;
    public LoadedAd c;

    public final ConcurrentHashMap b = new ConcurrentHashMap();

    public j_2(d_2<l_2> errorQueue) {
        this.d = errorQueue;
    }

}
