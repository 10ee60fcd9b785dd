/*
 * Callbacks a BLE tandem provider uses to report the Tandem lifecycle, each setup step's success
 * or failure, cancellation and GATT connection errors; the string passed is whichever device
 * identifier or address the provider holds.
 */
package com.draratro.songpal.tandemfamily.tandem.ble;

import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

public interface BleEntryPointTandemProviderEventListener extends SessionHandler<Tandem> {

    @Override
    void onEntryPointCreated(Tandem entryPoint);

    @Override
    void onEntryPointClosed(Tandem entryPoint);

    void onPreparationSucceeded(String id);

    void onConnectionCancelled(String bd);

    void onWriteReadyToStartFailed(String id);

    void onMtuFailed(String id);

    void onTandemFromAccFailed(String id);

    void onConnectionFailed(String id, GattError gattError);

    void onBadConditionFailed(String id);

    void onWriteReadyToStartSucceeded(String id);
}
