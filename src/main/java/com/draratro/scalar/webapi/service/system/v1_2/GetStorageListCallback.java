/*
 * Callback contract whose onStorageList receives an array of StorageInformation values; it extends
 * CallbackHandler.
 */
package com.draratro.scalar.webapi.service.system.v1_2;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;

public interface GetStorageListCallback extends CallbackHandler {
    void onStorageList(StorageInformation[] arr);
}
