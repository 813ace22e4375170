/*
 * No-argument supplier whose kind selects what it produces. Kind 0 builds an HLS playlist client,
 * kind 1 resolves a method by reflection, and any other kind creates a new DefaultRecordSource on
 * each call.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.reflect.Method;

import kotlin.jvm.functions.Function0;

import lazy.LazyProperty;
import records.DefaultRecordSource;
import reflect.ReflectionCacheHolder;

public final class ReflectiveSupplier implements Function0 {

    /**
     * Only 0 and 1 have dedicated branches; every other value falls to the default.
     */
    public final int kind;


    public ReflectiveSupplier(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return HlsPlaylistProbe.buildClient();
            case 1:
                // Looks up beginTransaction(int, SQLiteTransactionListener, int, CancellationSignal)
                // on the return type of the cached method; any failure yields null.
                Object result;
                try {
                    // Reading the lazy property resolves the cached method on first access; a null
                    // method or return type leaves result null.
                    Method method = (Method) ((LazyProperty) ReflectionCacheHolder.methodLazy).getValue();
                    result = null;
                    if (method != null) {
                        Class<?> returnType = method.getReturnType();
                        if (returnType != null) {
                            result = returnType.getDeclaredMethod("beginTransaction", new Class[]{int.class, SQLiteTransactionListener.class, int.class, CancellationSignal.class});
                        }
                    }
                } catch (Throwable ignored) {
                    result = null;
                }
                return result;
            default:
                return new DefaultRecordSource();
        }
    }
}
