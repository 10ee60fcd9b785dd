/*
 * Wraps a Cipher that CipherFactory.getEncryptCipher has put in encrypt mode with a public key,
 * returning the ciphertext of each array, or null when the Cipher rejects its length or padding.
 */
package com.draratro.songpal.security.cryptography;

import com.draratro.songpal.util.SpLog;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class ByteEncryptorAndroid implements ByteEncryptor {
    private static final String TAG = ByteEncryptorAndroid.class.getSimpleName();
    private final Cipher cipher;


    ByteEncryptorAndroid(Cipher cipher) {

        // 暗号化パッケージ外からのインスタンス作成を禁止する
        this.cipher = cipher;
    }

    @Override
    public byte[] encrypt(final byte[] data) {

        byte[] result;
        try {

            // The padding caps the plaintext: a 2048-bit key allows 245 bytes with PKCS1 and 214
            // with OAEP SHA-1, so a 300-byte input ends in IllegalBlockSizeException and null.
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
