package com.draratro.songpal.automagic;

/**
 * Decrypts the body of an information file that the update server sends encrypted.
 */
public interface DecryptAction {
    /**
     * @param cipherText encrypted bytes
     * @return the plain bytes, or null if they cannot be decrypted
     */
    byte[] decrypt(byte[] cipherText);
}
