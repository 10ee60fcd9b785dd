/*
 * Single-method listener that receives one StorageStatus value per call to onStorageStatus.
 */
package com.draratro.scalar.webapi.service.system.v1_2;

import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageStatus;

public interface StorageStatusHandler
{
	void onStorageStatus(StorageStatus storage);
}
