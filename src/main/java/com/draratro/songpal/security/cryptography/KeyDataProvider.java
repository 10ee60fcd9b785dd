package com.draratro.songpal.security.cryptography;

/**
 * Carries everything CipherFactory needs to build a Cipher.
 */
public interface KeyDataProvider {
    /**
     * 秘密鍵および公開鍵バイナリデータを取得する<br>
     * @return 秘密鍵および公開鍵バイナリデータ
     */
    public byte[] getKeyData();

    /**
     * 該当する暗号スキームを返す<br>
     * @return 暗号スキーム
     */
    public CipherTransformation getTransformation();

    /**
     * 鍵作成アルゴリズム返す
     * @return algorithm アルゴリズム
     */
    public CipherAlgorithm getAlgorithm();
}
