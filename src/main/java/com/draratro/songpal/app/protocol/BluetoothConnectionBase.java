package com.draratro.songpal.app.protocol;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

/**
 * Interface for Bluetooth Classic connection
 */
public interface BluetoothConnectionBase {

    /**
     * Connect Bluetooth Classic
     * @param address BdAddress
     */
    boolean connect(@NonNull String address);

    /**
     * Disconnect Bluetooth Classic
     * @param address BdAddress
     */
    boolean disconnect(@NonNull String address);

    /**
     * Get list of connected devices
     * @return list of BluetoothDevice
     */
    @NonNull
    List<BluetoothDevice> getConnectedDevices() throws IOException;
}
