package com.draratro.songpal.app.cryptography;

import com.draratro.songpal.ble.cryptography.BleByteEncryptor;
import com.draratro.songpal.security.cryptography.ByteEncryptor;

/**
 * Lets the BLE sequences encrypt with a {@link ByteEncryptor}; null when encryption fails.
 */
public class BleByteEncryptorImple implements BleByteEncryptor {
    private final ByteEncryptor encryptor;

    public BleByteEncryptorImple(ByteEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public byte[] encrypt(byte[] input) {
        return encryptor.encrypt(input);
    }
}
