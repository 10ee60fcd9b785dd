/*
 * Decides whether a Bluetooth device advertises one of a set of DevBSpec services by comparing the
 * UUIDs the system reports for its address against each spec. getRemoteUuids feeds both
 * matchesAnySpec and findMatchingSpec, and matchesUuid is the single comparison they share, so any
 * change to what counts as a match applies to both. No lookup result is kept between calls.
 */
package com.draratro.songpal.tandemfamily.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.draratro.songpal.tandemfamily.SppConnectionContract.DevBSpec;
import com.draratro.songpal.util.SpLog;

import java.util.Collections;
import java.util.List;

/**
 * 自分から接続するSpecと、相手からの接続を受けるSpecを見分ける
 */
public class AccessoryConnectionDirectionChecker {

    private static final String logTag = AccessoryConnectionDirectionChecker.class.getSimpleName();

    /**
     * Returns null when the device can't be resolved or reading its UUIDs throws
     * SecurityException; callers treat null as "no match" rather than as an error.
     */
    private static ParcelUuid[] getRemoteUuids(String bdAddress) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bdAddress);
        if (device == null) {
            return null;
        }
        try {
            return device.getUuids();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Wraps the spec in a one-element list so the single-spec check goes through the same matching
     * as matchesAnySpec.
     */
    public static boolean isDeviceOfSpec(String bdAddress, DevBSpec targetSpec) {
        return matchesAnySpec(bdAddress, Collections.singletonList(targetSpec));
    }

    public static boolean matchesAnySpec(String bdAddress, List<DevBSpec> targetSpecList) {

        final ParcelUuid[] uuids = getRemoteUuids(bdAddress);
        if (uuids == null) {
            return false;
        }

        // Stops at the first UUID that matches any spec, so the caller learns only yes or no;
        // findMatchingSpec is the variant that says which spec matched.
        for (ParcelUuid uuid : uuids) {
            for (DevBSpec spec : targetSpecList) {
                if (matchesUuid(uuid, spec)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesUuid(ParcelUuid uuid, DevBSpec spec) {
        if (uuid.getUuid().equals(spec.getServiceUuid())) {
            return true;
        }

        // Also accept the byte-reversed form of the spec's UUID
        if (uuid.getUuid().equals(spec.getCharacteristicUuid())) {
            // Logged only when the service UUID comparison failed and the characteristic UUID
            // comparison succeeded.
            SpLog.debug(logTag, "Workaround logic is working : Android was return a reversed UUID");
            return true;
        }
        return false;
    }

    public static DevBSpec findMatchingSpec(String bdAddress, List<DevBSpec> targetSpecList) {

        final ParcelUuid[] uuids = getRemoteUuids(bdAddress);
        if (uuids == null) {
            return null;
        }
        // Specs form the outer loop, so list order sets priority: if a device advertises UUIDs of
        // two listed specs, the one earlier in targetSpecList is returned, whatever order the
        // device reports its UUIDs in.
        for (DevBSpec spec : targetSpecList) {
            for (ParcelUuid uuid : uuids) {
                if (matchesUuid(uuid, spec)) {
                    return spec;
                }
            }
        }
        return null;
    }
}
