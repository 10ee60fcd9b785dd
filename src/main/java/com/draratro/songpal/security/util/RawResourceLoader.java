/*
 * Reads RSA key material from Android raw resources and returns bytes in the form CipherFactory
 * parses. A format switch picks the reader: DER resources are copied byte for byte by
 * readRawBytes, while PEM bodies are read as text by readRawText, Base64-decoded and prefixed by
 * CryptionUtil. Unsupported formats, missing resources and read errors all give null, which later
 * makes CipherFactory return null.
 */
package com.draratro.songpal.security.util;

import android.content.res.Resources;
import android.util.Base64;

import com.draratro.songpal.security.cryptography.PrivateKeyFileFormat;
import com.draratro.songpal.security.cryptography.PublicKeyFileFormat;
import com.draratro.songpal.util.SpLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Raw リソースファイルを読み込むクラスです。
 *
 */
public final class RawResourceLoader {

    private static final String TAG = RawResourceLoader.class.getSimpleName();

    /**
     * 秘密鍵のRawリソースを読み込む<br>
     * 対応している秘密鍵形式は以下の通り。<br>
     *
     *   PEM_WITHOUT_CERT / DER_WITHOUT_CERT
     *
     * <p>resources に存在しないファイル ID が指定された場合および<br>
     * ファイルフォーマットに対応していない形式が指定された場合は null を返す<br>
     * @param resources 秘密鍵の Raw リソースを取得する　resources
     * @param aKeyFileId  pem ファイルとして定義した秘密鍵のRawリソースファイルID
     * @param aKeyFormat  Raw リソースファイルの形式
     * @return 秘密鍵のバイナリ（読み込み失敗時 null）
     */
    public static byte[] loadPrivateKey(final Resources resources, final int aKeyFileId, final PrivateKeyFileFormat aKeyFormat) {

        byte[] keyData = null;

        // A null format throws NullPointerException at this switch rather than returning null.
        switch(aKeyFormat) {
            case PEM_WITHOUT_CERT:

                String pemKeyData;
                pemKeyData = readRawText(resources, aKeyFileId);
                if (pemKeyData == null) {
                    keyData = null;
                    break;
                }
                // Every line of the resource, header or footer lines included, reaches the
                // decoder, so the file must hold only the Base64 body; Base64.decode throws
                // IllegalArgumentException on malformed input, and nothing here catches it.
                keyData = CryptionUtil.addSubjectPublicKeyInfoHeader(Base64.decode(pemKeyData, Base64.DEFAULT));
                break;

            case DER_WITHOUT_CERT:

                // DER bytes are returned unchanged, so the file must already be PKCS#8 for
                // getDecryptCipher to parse it.
                keyData = readRawBytes(resources, aKeyFileId);
                break;

            // Returning null makes getDecryptCipher, and so createDecryptor, return null.
            case PEM_WITH_CERT:
            case DER_WITH_CERT:
            default:
                // 未対応の形式
                keyData = null;
                break;
        }

        return keyData;
    }

    /**
     * 公開鍵のRawリソースを読み込む<br>
     * 対応している公開鍵形式は以下の通り。<br>
     *
     * PEM_WITHOUT_SIGNATURE / DER_WITHOUT_SIGNATURE / DER_WITH_SIGNATURE
     *
     * <p> resources に存在しないファイル ID が指定された場合および<br>
     * ファイルフォーマットに対応していない形式が指定された場合は null を返す<br>
     * @param resources 公開鍵の Raw リソースを取得する resources
     * @param aKeyFileId pem ファイルとして定義した公開鍵のRawリソースファイルID
     * @param aKeyFormat Raw リソースファイルの形式
     * @return 公開鍵のバイナリ（読み込み失敗時 null）
     */
    public static byte[] loadPublicKey(final Resources resources, final int aKeyFileId, final PublicKeyFileFormat aKeyFormat) {

        byte[] keyData = null;

        switch(aKeyFormat) {
            case PEM_WITHOUT_SIGNATURE:

                String pemKeyData;
                pemKeyData = readRawText(resources, aKeyFileId);
                if (pemKeyData == null) {
                    keyData = null;
                    break;
                }
                // The prefixed bytes are what createPublicKey hands to X509EncodedKeySpec for this
                // format.
                keyData = CryptionUtil.addSubjectPublicKeyInfoHeader(Base64.decode(pemKeyData, Base64.DEFAULT));
                break;

            case DER_WITHOUT_SIGNATURE:
                keyData = readRawBytes(resources, aKeyFileId);
                break;

            // A certificate's DER bytes pass through unchanged to CertificateFactory in
            // extractPublicKey.
            case DER_WITH_SIGNATURE:
                keyData = readRawBytes(resources, aKeyFileId);
                break;

            // getEncryptCipher can parse this format, but the loader yields null for it, so a
            // provider built from this result stops at the keyData null check.
            case PEM_WITH_SIGNATURE:
            default:
                // 未対応の形式
                keyData = null;
                break;
        }

        return keyData;
    }



    /**
     * resources に存在しない ID が指定された場合は null を返す
     * @param resources resources
     * @param aKeyFileId key file ID
     * @return keyData
     */
    private static byte[] readRawBytes(final Resources resources, final int aKeyFileId) {

        // The stream is closed by this method.
        InputStream keyStream;
        try {

            // InputStream を取得する
            keyStream = resources.openRawResource(aKeyFileId);

        } catch (Resources.NotFoundException e) {

            SpLog.warn(TAG, "Resources.NotFoundException !! : " + e.getLocalizedMessage());
            return null;
        }

        int streamSize;
        byte[] keyBinary = null;

        try {

            // available() is taken as the whole resource size and the bytes are read in one call;
            // an empty resource yields a zero-length array, not null.
            streamSize = keyStream.available();
            keyBinary = new byte[streamSize];

            int readResult = keyStream.read(keyBinary, 0, streamSize);

            // A short read is only logged; the full-size array is still returned, with any unread
            // tail left as zero bytes.
            if (streamSize != readResult) {
                SpLog.warn(TAG, "available != readResult !!");
            }

        } catch (IOException e) {
            SpLog.warn(TAG,"");
            return null;
        } finally {
            // Because the close sits in finally, the IOException path also closes the stream
            // before it returns null.
            closeQuietly(keyStream);
        }

        return keyBinary;
    }

    /**
     * 指定したTextFileの中身を文字列で返す
     * @param resources 鍵ファイルが入っているresourceのResources
     * @param aKeyFileId 鍵ファイルの Raw リソース ID
     * @return TextFileの中身
     */
    private static String readRawText(final Resources resources, final int aKeyFileId) {

        InputStream keyStream;
        try {

            // InputStream を取得する
            keyStream = resources.openRawResource(aKeyFileId);

        } catch (Resources.NotFoundException e) {

            SpLog.warn(TAG, "Resources.NotFoundException !! : " + e.getLocalizedMessage());
            return null;
        }

        StringBuilder aKeyFileStringBuilder = new StringBuilder();
        try {

            BufferedReader aFileReader = new BufferedReader(new InputStreamReader(keyStream));
            String aLineBuffer;
            while ((aLineBuffer = aFileReader.readLine()) != null) {

                // readLine drops line terminators and nothing is added back, so lines "AB" and
                // "CD" join into "ABCD"; an empty file gives "", which loadPublicKey decodes to
                // nothing and returns as the 24-byte header alone.
                aKeyFileStringBuilder.append(aLineBuffer);
            }

        } catch (IOException aException) {

            SpLog.warn(TAG, "Reading PEM_WITHOUT_CERT file is failed : " + aException);
            return null;
        } finally {
            closeQuietly(keyStream);
        }

        return aKeyFileStringBuilder.toString();
    }

    /**
     * A failed close is only logged, so it cannot replace the value or exception of the read
     * before it.
     */
    private static void closeQuietly(final Closeable aCloseable) {
        try {
            aCloseable.close();
        } catch (IOException e) {
            SpLog.warn(TAG, "close failed : " + e);
        }
    }
}
