/*
 * Builds the CapabilityStorageAccessor used on Android. It combines the "mc-capabilities.db"
 * storage, tagged with the app's version code, with a single McNo1 capability filter and a default
 * list of capability ids.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;

import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityFilter;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityStorageAccessor;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityStorageAndroid;
import com.draratro.songpal.tandemfamily.mc.capabilitystore.CapabilityFilterMcNo1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidCapabilityStorageAccessorFactory {

    private static final Integer[] DEFAULT_CAPABILITY_IDS = {
            0
    };

    public static CapabilityStorageAccessor createAccessor(Context context) {
        List<CapabilityFilter> filters = new ArrayList<>();
        // This is the only filter passed to the accessor.
        filters.add(new CapabilityFilterMcNo1());

        CapabilityStorageAndroid storage = new CapabilityStorageAndroid(
                PackageUtil.getVersionCode(),
                context,
                "mc-capabilities.db"
        );

        ArrayList<Integer> defaultCapabilityIds = new ArrayList<>();
        // Collections.addAll copies the constant array's elements into a new list, so the accessor
        // never receives the shared array.
        Collections.addAll(defaultCapabilityIds, DEFAULT_CAPABILITY_IDS);

        return new CapabilityStorageAccessor(storage, filters, defaultCapabilityIds);
    }
}
