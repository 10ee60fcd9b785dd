/*
 * Tells how a private key resource is stored; RawResourceLoader.loadPrivateKey reads only the two
 * WITHOUT_CERT forms.
 */
package com.draratro.songpal.security.cryptography;

public enum PrivateKeyFileFormat {
    PEM_WITHOUT_CERT,
    PEM_WITH_CERT,
    DER_WITHOUT_CERT,
    DER_WITH_CERT;
}
