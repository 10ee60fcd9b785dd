/*
 * Maps a device's KeyInformationValue to a PublicKeyType, then loads that key through
 * PublicKeyDataProviderFactory. It builds a ByteEncryptor with CryptorFactoryAndroid and wraps it
 * in a BleByteEncryptorImple. Each failing step returns null at once, including when the encryptor
 * cannot be created, so callers must check the result.
 */
package com.draratro.songpal.app.cryptography;

import android.content.res.Resources;

import com.draratro.songpal.ble.client.param.KeyInformationValue;
import com.draratro.songpal.ble.cryptography.BleByteEncryptor;
import com.draratro.songpal.ble.cryptography.BleByteEncryptorProvider;
import com.draratro.songpal.security.cryptography.ByteEncryptor;
import com.draratro.songpal.security.cryptography.CryptorFactoryAndroid;
import com.draratro.songpal.security.cryptography.PublicKeyDataProvider;
import com.draratro.songpal.util.SpLog;

/**
 * Gives the encryptor for the key type a device reports in KEY_INFORMATION: the default key, or
 * the PAS ODM key. Null for an unknown key type or a key that cannot be loaded.
 */
public class EncryptorProvider implements BleByteEncryptorProvider {
    private static final String TAG = EncryptorProvider.class.getSimpleName();

    private final Resources resources;

    public EncryptorProvider(Resources resources) {
        this.resources = resources;
    }

    @Override
    public BleByteEncryptor getEncryptor(KeyInformationValue value) {
        PublicKeyType type;
        // A switch on a null enum throws NullPointerException, so a null value is not turned into
        // a null result.
        switch (value) {
            case DEFAULT:
                type = PublicKeyType.FY15_PAS_OAEP_SHA1_MGF1;
                break;
            case KEY_TYPE_FOR_PAS_ODM:
                type = PublicKeyType.PAS_ODM_OAEP_SHA1_MGF1;
                break;
            // Reached by any KeyInformationValue constant other than the two mapped above.
            default:
                SpLog.warn(TAG, "Unknown key information : " + value);
                return null;
        }
        // The key is read from resources again on every call; nothing is cached between calls.
        PublicKeyDataProvider keyProvider = PublicKeyDataProviderFactory.create(resources, type);
        if (keyProvider == null) {
            return null;
        }
        ByteEncryptor encryptor = new CryptorFactoryAndroid().createEncryptor(keyProvider);
        if (encryptor == null) {
            return null;
        }
        return new BleByteEncryptorImple(encryptor);
    }
}
