/*
 * Names the KeyFactory algorithm; both constants give "RSA", so the key length comes from the key
 * bytes, not from this choice.
 */
package com.draratro.songpal.security.cryptography;

public enum CipherAlgorithm {
    RSA_2048("RSA"),
    RSA_4096("RSA");

    private final String algorithmName;

    private CipherAlgorithm(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }
}
