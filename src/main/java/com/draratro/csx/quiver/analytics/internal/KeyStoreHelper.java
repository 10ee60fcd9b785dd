package com.draratro.csx.quiver.analytics.internal;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;

/**
 * Helper methods for {@link KeyStore}.
 */
public class KeyStoreHelper {

    /**
     * Delete key.
     *
     * @param keystoreAlias Android Keystore alias.
     * @throws IOException              Could not load key store.
     * @throws KeyStoreException        Generic key store error.
     * @throws NoSuchAlgorithmException Given algorithm is not available.
     * @throws CertificateException     Certificate error.
     */
    public void deleteKey(final String keystoreAlias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The Android Keystore takes no input stream or password, but it must still be loaded with
        // null before any entry can be read or deleted.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(keystoreAlias);
    }

    /**
     * Generate key in Android Keystore.
     *
     * @param keystoreAlias Android Keystore alias.
     * @return Generated key.
     * @throws InvalidAlgorithmParameterException Given algorithm parameters are inappropriate.
     * @throws NoSuchAlgorithmException           Given algorithm is not available.
     * @throws NoSuchProviderException            Given provider is not available.
     */
    public Key generateKey(final String keystoreAlias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // The key may only be used to encrypt and decrypt, with AES-256 in CBC mode and PKCS7
        // padding. A Cipher set up with any other mode or padding fails at init, so LogEncryptor
        // must use "AES/CBC/PKCS7Padding".
        KeyGenParameterSpec keyGenParameterSpec = (new KeyGenParameterSpec.Builder(keystoreAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .build();

        // The key is created inside the Android Keystore under the alias, and later lookups of the
        // same alias return it. Its raw bytes never leave the store, so the key is only usable
        // through a Cipher.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(keyGenParameterSpec);
        return keyGenerator.generateKey();
    }

    /**
     * Get the specified key.
     *
     * @param keystoreAlias Android Keystore alias.
     * @return Retrieved key.
     * @throws IOException              Could not load key store.
     * @throws KeyStoreException        Generic key store error.
     * @throws NoSuchAlgorithmException Given algorithm is not available.
     * @throws UnrecoverableKeyException Key for the alias is unrecoverable.
     * @throws CertificateException      Certificate error.
     */
    public Key getKey(final String keystoreAlias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // The entry has no password, so null is passed. When no entry exists for the alias, null
        // is returned rather than an exception thrown.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore.getKey(keystoreAlias, null);
    }

}
