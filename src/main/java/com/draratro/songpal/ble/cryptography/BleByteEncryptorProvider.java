/*
 * Contract that returns a BleByteEncryptor selected for a given KeyInformationValue.
 */
package com.draratro.songpal.ble.cryptography;

import com.draratro.songpal.ble.client.param.KeyInformationValue;

public interface BleByteEncryptorProvider {
    BleByteEncryptor getEncryptor(KeyInformationValue value);
}
