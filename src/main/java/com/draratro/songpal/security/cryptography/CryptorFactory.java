package com.draratro.songpal.security.cryptography;

/**
 * Both methods return null on any failure, so callers must check for it.
 */
public interface CryptorFactory {
    /**
     * 指定された公開鍵を使用して暗号化情報を作成して{@link ByteEncryptor}インスタンスを返す。<br>
     * @param aKeyDataProvider 公開鍵情報取得クラス
     * @return {@link ByteEncryptor}インスタンス。作成に失敗した場合はnull
     */
    public ByteEncryptor createEncryptor(final PublicKeyDataProvider aKeyDataProvider);

    /**
     * 指定された秘密鍵を使用して復号化情報を作成して{@link ByteDecryptor}インスタンスを返す。<br>
     * @param aKeyDataProvider 秘密鍵情報取得クラス
     * @return {@link ByteDecryptor}インスタンス。作成に失敗した場合はnull
     */
    public ByteDecryptor createDecryptor(final PrivateKeyDataProvider aKeyDataProvider);



}
