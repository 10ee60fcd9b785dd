/*
 * Selects both how loadPublicKey reads the resource and which parser getEncryptCipher applies to
 * the bytes.
 */
package com.draratro.songpal.security.cryptography;

public enum PublicKeyFileFormat {
    PEM_WITHOUT_SIGNATURE,
    PEM_WITH_SIGNATURE,
    DER_WITHOUT_SIGNATURE,
    DER_WITH_SIGNATURE;
}
