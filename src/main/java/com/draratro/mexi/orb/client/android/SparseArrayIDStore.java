package com.draratro.mexi.orb.client.android;

import android.util.SparseArray;

import com.draratro.mexi.orb.client.RequestIDStore;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Android policy's request store: a SparseArray, which keeps int keys unboxed.
 */
class SparseArrayIDStore<E> extends SparseArray<E> implements RequestIDStore<E> {

    @Override
    public Collection<E> values() {
        ArrayList<E> list = new ArrayList<E>(size());
        for (int i = 0; i < size(); i++) {
            list.add(valueAt(i));
        }
        return list;
    }
}
