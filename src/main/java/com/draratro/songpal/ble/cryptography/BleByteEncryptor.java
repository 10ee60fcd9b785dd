/*
 * Contract of one method that maps an input byte array to a returned byte array.
 */
package com.draratro.songpal.ble.cryptography;

public interface BleByteEncryptor {
    byte[] encrypt(byte[] input);
}
