/*
 * Posts every policy callback to the Android main thread through a Handler bound to the main
 * looper, and keeps request IDs in a SparseArrayIDStore.
 */
package com.draratro.mexi.orb.client.android;

import android.os.Handler;
import android.os.Looper;

import com.draratro.mexi.orb.client.OrbClientPolicy;
import com.draratro.mexi.orb.client.RequestIDStore;

/**
 * A default policy for Android.
 */
public class OrbAndroidDefaultPolicy extends OrbClientPolicy {

    private final Handler mainHandler;

    public OrbAndroidDefaultPolicy() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void execute(Runnable target) {
        mainHandler.post(target);
    }

    @Override
    protected <E> RequestIDStore<E> createIdStore(Class<E> type) {
        return new SparseArrayIDStore<E>();
    }
}
