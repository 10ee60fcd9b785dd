/*
 * Holds private key bytes with the settings CipherFactory.getDecryptCipher reads: the algorithm
 * for KeyFactory and the transformation for Cipher.getInstance.
 */
package com.draratro.songpal.security.cryptography;

public final class PrivateKeyDataProvider implements KeyDataProvider {

    private final byte[] keyData;
    private final PrivateKeyFileFormat format;
    private final CipherAlgorithm algorithm;
    private final CipherTransformation transformation;

    public PrivateKeyDataProvider(final byte[] aKeyData, final PrivateKeyFileFormat keyFormat, final CipherAlgorithm algorithm, final CipherTransformation transformation) {
        // The array is kept by reference and returned as is, so later changes the caller makes to
        // it show up in getKeyData.
        this.keyData = aKeyData;
        this.format = keyFormat;
        this.algorithm = algorithm;
        this.transformation = transformation;
    }

    @Override
    public byte[] getKeyData() {
        return keyData;
    }

    @Override
    public CipherTransformation getTransformation() {
        return transformation;
    }

    @Override
    public CipherAlgorithm getAlgorithm() {
        return algorithm;
    }

    public PrivateKeyFileFormat getFormat() {
        return format;
    }
}
