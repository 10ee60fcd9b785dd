/*
 * Callback that receives a device id string once one has been obtained.
 */
package com.draratro.songpal.scalar;

public interface EciaDeviceIdObtainedListener {
    void onDeviceIdObtained(String deviceId);
}
