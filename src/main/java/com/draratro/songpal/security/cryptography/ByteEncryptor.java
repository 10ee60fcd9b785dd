package com.draratro.songpal.security.cryptography;

/**
 * Implementations return null rather than throwing when encryption fails.
 */
public interface ByteEncryptor {
    /**
     * 暗号化対象のデータバイナリを暗号化した結果を返す<br>
     * @param data 暗号化対象のデータ
     * @return 暗号化データ、暗号化失敗時 null
     */
    public byte[] encrypt(final byte[] data);
}
