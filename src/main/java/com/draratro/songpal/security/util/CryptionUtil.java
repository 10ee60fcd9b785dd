/*
 * Prepends a fixed 24-byte SubjectPublicKeyInfo header to Base64-decoded key bytes so they can go
 * to X509EncodedKeySpec.
 */
package com.draratro.songpal.security.util;

class CryptionUtil {
    static byte[] addSubjectPublicKeyInfoHeader(byte[] aPublicKey) {

        // SubjectPublicKeyInfo ヘッダーハードコーディング
        // 真ん中3箇所はpublicKeyのサイズに合わせる
        int subjectPublicKeyInfoHeader[] = {0x30, 0x82, 0x01, 0x22, 0x30, 0x0d,
                0x06, 0x09, 0x2a, 0x86, 0x48, 0x86,
                0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05,
                0x00, 0x03, 0x82, 0x01, 0x0f, 0x00};

        // 追加するデータ情報のサイズ分Array生成
        int headerSize = subjectPublicKeyInfoHeader.length;
        int publicKeySize = aPublicKey.length;
        // Output length is 24 plus the input length, e.g. 10 key bytes give 34; a null argument
        // throws NullPointerException here, and an empty one returns the header alone.
        int addressSize = headerSize + publicKeySize;

        final byte[] header = new byte[addressSize];

        // ヘッダーコピー
        for (int index = 0; index < headerSize; ++index) {
            // Masking then casting keeps the low eight bits, so table values above 0x7f become
            // negative bytes with the same bit pattern.
            header[index] = (byte) (subjectPublicKeyInfoHeader[index] & 0xff);

        }

        // 公開鍵コピー
        for (int index = 0; index < publicKeySize; ++index) {
            // Key bytes start at offset headerSize, right after the header, in their original
            // order.
            header[index + headerSize] = aPublicKey[index];
        }

        return header;
    }
}
