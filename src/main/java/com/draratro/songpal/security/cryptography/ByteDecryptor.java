package com.draratro.songpal.security.cryptography;

/**
 * Implementations return null rather than throwing when the data cannot be decrypted.
 */
public interface ByteDecryptor {
    /**
     * 復号対象のデータバイナリを復号化した結果を返す<br>
     * @param data 復号対象のデータ
     * @return 復号データ復号失敗時 null
     */
    public byte[] decrypt(final byte[] data);


}
