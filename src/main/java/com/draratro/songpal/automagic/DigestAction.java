package com.draratro.songpal.automagic;

/**
 * Checks downloaded bytes against the digest the information file gives for them.
 */
public interface DigestAction {
    /**
     * @param type   algorithm of the digest
     * @param data   downloaded bytes
     * @param digest expected digest as hexadecimal text
     * @return true if the digest of data equals the expected one
     */
    boolean verify(DigestType type, byte[] data, String digest);
}
