/*
 * Builds encryptors and decryptors by asking CipherFactory for an initialized Cipher and wrapping
 * it, passing null through when key parsing or Cipher setup fails. Each call creates its own
 * Cipher, so two wrappers never share Cipher state.
 */
package com.draratro.songpal.security.cryptography;

import com.draratro.songpal.util.SpLog;

import javax.crypto.Cipher;

public class CryptorFactoryAndroid implements CryptorFactory {

    private static final String TAG = CryptorFactoryAndroid.class.getSimpleName();


    @Override
    public ByteEncryptor createEncryptor(final PublicKeyDataProvider aKeyDataProvider) {
        SpLog.debug(TAG, "createEncryptor()");

        final Cipher aCipher = CipherFactory.getEncryptCipher(aKeyDataProvider);

        if (aCipher == null) {
            SpLog.warn(TAG, "Fail to getDecryptCipher !!");
            return null;
        }

        // The wrapper constructors are package-private, so code outside this package gets
        // instances through this factory.
        return new ByteEncryptorAndroid(aCipher);
    }


    @Override
    public ByteDecryptor createDecryptor(final PrivateKeyDataProvider aKeyDataProvider) {
        SpLog.debug(TAG, "createDecryptor()");

        final Cipher aCipher = CipherFactory.getDecryptCipher(aKeyDataProvider);

        if (aCipher == null) {
            SpLog.warn(TAG, "Fail to getEncryptCipher !!");
            return null;
        }

        return new ByteDecryptorAndroid(aCipher);
    }
}
