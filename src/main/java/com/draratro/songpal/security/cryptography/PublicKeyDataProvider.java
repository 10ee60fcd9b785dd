/*
 * Holds public key bytes plus the format, algorithm and transformation that
 * CipherFactory.getEncryptCipher reads to pick a parser and build the Cipher.
 */
package com.draratro.songpal.security.cryptography;

public final class PublicKeyDataProvider implements KeyDataProvider {

    private final byte[] keyData;
    private final PublicKeyFileFormat format;
    private final CipherAlgorithm algorithm;
    private final CipherTransformation transformation;

    /**
     * The key array is stored by reference, not copied, so the caller must leave it unchanged
     * until the Cipher is built.
     */
    public PublicKeyDataProvider(final byte[] keyData, final PublicKeyFileFormat format, final CipherAlgorithm algorithm, final CipherTransformation transformation) {
        // format must not be null, because getEncryptCipher switches on it.
        this.keyData = keyData;
        this.format = format;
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

    public PublicKeyFileFormat getFormat() {
        return format;
    }
}
