/*
 * Maps each named group to one or more Android runtime permission strings. The strings are kept in
 * an unmodifiable list and handed out as a fresh array, so callers cannot change a group.
 */
package com.draratro.songpal.app.permission;

import android.Manifest;
import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum PermGroup {
    CONTACTS(Manifest.permission.READ_CONTACTS),

    MICROPHONE(Manifest.permission.RECORD_AUDIO),

    PHONE(Manifest.permission.READ_PHONE_STATE),

    SMS(Manifest.permission.RECEIVE_SMS),

    STORAGE_READ(Manifest.permission.READ_EXTERNAL_STORAGE),

    STORAGE_WRITE(Manifest.permission.WRITE_EXTERNAL_STORAGE),

    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),

    /**
     * Order matters: PermissionUtil.checkLocationPermission reads index 0 as fine location and
     * index 1 as coarse location.
     */
    LOCATIONS(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION),

    /**
     * The lint suppression covers permission constants newer than the minimum SDK; the strings are
     * compile-time constants, so they still build on older levels.
     */
    @SuppressLint("InlinedApi")
    BLUETOOTH(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT),

    @SuppressLint("InlinedApi")
    NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS);

    private final List<String> permissions;

    PermGroup(String... permissions) {
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions));
    }

    /**
     * Returns a new array on every call, so writing into it leaves the group unchanged.
     */
    public String[] getPermissions() {
        return permissions.toArray(new String[permissions.size()]);
    }
}
