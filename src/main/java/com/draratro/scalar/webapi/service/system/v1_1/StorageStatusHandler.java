/*
 * Listener that receives StorageStatus objects through onStorageStatus; it extends no other
 * interface.
 */
package com.draratro.scalar.webapi.service.system.v1_1;

import com.draratro.scalar.webapi.service.system.v1_1.common.struct.StorageStatus;

public interface StorageStatusHandler {
    void onStorageStatus(StorageStatus object);
}
