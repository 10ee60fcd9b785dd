package com.draratro.songpal.app.util;

import android.content.Context;

import com.draratro.songpal.app.storage.AndroidCapabilityStorageAccessorFactory;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;

/**
 * Holds one process-wide capability database. It stays null until setDatabase is called.
 */
public class TandemCapabilityDbUtil {
    private static TandemCapabilityDatabase database;

    /**
     * Clears the device's cached capabilities only when a database is set. It always deletes the
     * device's stored MC_NO1 table (store group 0) through the storage accessor.
     */
    public static void resetCapability(DeviceId deviceId, Context context) {
        final TandemCapabilityDatabase localDatabase = getDatabase();
        if (localDatabase != null) localDatabase.clearCapabilities(deviceId);

        AndroidCapabilityStorageAccessorFactory.createAccessor(context)
                .deleteFromStorage(deviceId.toString(), 0, TandemfamilyTableNumber.MC_NO1);
    }

    public static TandemCapabilityDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(final TandemCapabilityDatabase database) {
        TandemCapabilityDbUtil.database = database;
    }
}
