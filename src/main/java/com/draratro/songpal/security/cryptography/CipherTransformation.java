/*
 * Holds the Cipher.getInstance strings for RSA in ECB mode with either PKCS#1 v1.5 or OAEP
 * SHA-1/MGF1 padding.
 */
package com.draratro.songpal.security.cryptography;

public enum CipherTransformation {
    RSA_ECB_PKCS1("RSA/ECB/PKCS1PADDING"),
    RSA_ECB_OAEP_SHA1_MGF1("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
    final String transformation;

    private CipherTransformation(String transformation) {
        this.transformation = transformation;
    }

    public String getTransformation() {
        return transformation;
    }
}
