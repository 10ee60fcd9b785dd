/*
 * Assembles the encoded public key bytes that BivlEncryptor passes to X509EncodedKeySpec. The
 * fixed prefix table, the bytes decryptInfo returns for a fixed string, and the five exponentBytes
 * are copied, in that order, into one array sized to their sum. Each int is masked to its low
 * byte.
 */
package com.draratro.songpal.upnp.bivl;

public class BivlEncryptorKeyGetter {
    public static byte[] getPublicKey() {
        int[] temp = {0x30, 0x82, 0x1, 0x22, 0x30, 0xD, 0x6, 0x9, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0xD, 0x1, 0x1, 0x1, 0x5, 0x0, 0x3, 0x82, 0x1, 0xF, 0x0, 0x30, 0x82, 0x1, 0xA, 0x2, 0x82, 0x1, 0x1, 0x0};
        int[] exponentBytes = {0x2, 0x3, 0x1, 0x0, 0x1};
        byte[] part1 = DeezerInfoUtil.decryptInfo("VYtwtAz4RO1CDZ0m");
        int part1Len = part1.length;
        int tempLen = temp.length;
        int len = part1Len + tempLen + 5;
        byte[] result = new byte[len];
        for (int i = 0; i < tempLen; i++) {
            result[i] = (byte) (temp[i] & 0xff);
        }
        for (int i = 0; i < part1Len; i++) {
            result[i + tempLen] = (byte) (part1[i] & 0xff);
        }
        for (int i = 0; i < exponentBytes.length; i++) {
            result[i + tempLen + part1Len] = (byte) (exponentBytes[i] & 0xff);
        }
        return result;
    }
}
