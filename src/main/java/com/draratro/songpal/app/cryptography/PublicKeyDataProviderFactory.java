package com.draratro.songpal.app.cryptography;

import android.content.res.Resources;

import com.draratro.songpal.security.cryptography.PublicKeyDataProvider;
import com.draratro.songpal.security.util.RawResourceLoader;
import com.draratro.songpal.util.SpLog;

/**
 * Loads the key of a {@link PublicKeyType} from the app's raw resources.
 */
public final class PublicKeyDataProviderFactory {
    private static final String TAG = PublicKeyDataProviderFactory.class.getSimpleName();

    private PublicKeyDataProviderFactory() {
    }

    /**
     * @return the key's provider, or null when its resource cannot be read
     */
    public static PublicKeyDataProvider create(Resources resources, PublicKeyType type) {
        byte[] keyData = RawResourceLoader.loadPublicKey(resources, type.getResId(), type.getFormat());
        if (keyData == null) {
            SpLog.warn(TAG, "Fail to load public key : " + type);
            return null;
        }
        return new PublicKeyDataProvider(keyData, type.getFormat(), type.getAlgorithm(), type.getTransformation());
    }
}
