/*
 * Wraps a Cipher that CipherFactory.getDecryptCipher has already put in decrypt mode and turns
 * each byte array into its plaintext, reporting length or padding failures as null instead of
 * exceptions.
 */
package com.draratro.songpal.security.cryptography;

import com.draratro.songpal.util.SpLog;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class ByteDecryptorAndroid implements ByteDecryptor {
    private static final String TAG = ByteDecryptorAndroid.class.getSimpleName();
    private final Cipher cipher;


    ByteDecryptorAndroid(Cipher cipher) {

        // 復号パッケージ外からのインスタンス作成を禁止する
        this.cipher = cipher;
    }
    @Override
    public byte[] decrypt(byte[] data) {

        byte[] result;
        try {
            // doFinal returns the Cipher to its initialized state, so one instance can decrypt
            // message after message; RSA input may not exceed the key length, 256 bytes for a
            // 2048-bit key, or IllegalBlockSizeException ends in null.
            result = cipher.doFinal(data);

        } catch (IllegalBlockSizeException e) {
            SpLog.warn(TAG, "IllegalBlockSizeException !! : " + e.getLocalizedMessage());
            result = null;
        } catch (BadPaddingException e) {
            SpLog.warn(TAG, "BadPaddingException !! : " + e.getLocalizedMessage());
            result = null;
        }

        return result;
    }
}
