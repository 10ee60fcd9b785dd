/*
 * Turns a key data provider into an initialized RSA Cipher: key bytes are parsed with KeyFactory
 * or CertificateFactory, then Cipher.getInstance takes the provider's transformation and init
 * binds the key in decrypt or encrypt mode. Each checked failure is logged and returned as null,
 * so callers see either a ready Cipher or null. The class keeps no state, and every call builds a
 * fresh Cipher that CryptorFactoryAndroid hands to a single wrapper object.
 */
package com.draratro.songpal.security.cryptography;

import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

class CipherFactory {
    private static final String TAG = CipherFactory.class.getSimpleName();


    /**
     * Parses DER SubjectPublicKeyInfo bytes through X509EncodedKeySpec; loadPublicKey's PEM path
     * prefixes decoded bytes with a header to reach this form.
     */
    private static PublicKey createPublicKey(byte[] keyData, CipherAlgorithm algorithm)
    {
        SpLog.debug(TAG, "createPublicKey()");

        KeyFactory keyFactory;
        PublicKey publicKey;

        KeySpec keySpec = new X509EncodedKeySpec(keyData);
        try {

            keyFactory = KeyFactory.getInstance(algorithm.getAlgorithmName());
            publicKey  = keyFactory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException e) {
            SpLog.warn(TAG, "NoSuckAlgorithmException !!");
            publicKey = null;
        } catch (InvalidKeySpecException e) {
            SpLog.warn(TAG, "InvalidKeySpecException !!");
            publicKey = null;
        }

        return publicKey;
    }

    /**
     * Reads one X.509 certificate from the bytes and returns the public key it carries, or null
     * when CertificateFactory cannot parse them.
     */
    private static PublicKey extractPublicKey(byte[] keyData)
    {
        SpLog.debug(TAG, "extractPublicKey()");

        Certificate certificate;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = cf.generateCertificate(new ByteArrayInputStream(keyData));

        } catch (CertificateException e) {
            SpLog.warn(TAG, "CertificateException !!" + e.getLocalizedMessage());
            return null;
        }

        return certificate.getPublicKey();
    }



    /**
     * Builds a decrypt-mode Cipher from a PKCS#8 private key; the provider's format is not read
     * here, so the bytes must already be in that DER form.
     */
    static Cipher getDecryptCipher(PrivateKeyDataProvider aKeyDataProvider)
    {
        SpLog.debug(TAG, "getDecryptCipher()");

        // 秘密鍵の取得
        byte[] keyData = aKeyDataProvider.getKeyData();

        // Null key bytes, such as those from a RawResourceLoader format it does not read, stop
        // here before any parsing.
        if (keyData == null) {
            SpLog.warn(TAG, "* Fail to create keyData !!");
            return null;
        }

        // ※Java ではデフォルトで DER 形式のみ許容するため
        // 　PEM 形式を取り込む場合は事前に処理を行う必要あり
        KeySpec keySpec = new PKCS8EncodedKeySpec(keyData);
        PrivateKey privateKey;

        // 暗号アルゴリズムを取得
        try {
            // 秘密鍵の生成

            KeyFactory keyFactory = KeyFactory.getInstance(aKeyDataProvider.getAlgorithm().getAlgorithmName());
            // generatePrivate throws InvalidKeySpecException when the bytes are not PKCS#8 DER,
            // for instance Base64 text that was never decoded.
            privateKey = keyFactory.generatePrivate(keySpec);

        } catch (NoSuchAlgorithmException e) {
            SpLog.warn(TAG, "NoSuckAlgorithmException !!");
            return null;
        } catch (InvalidKeySpecException e) {
            SpLog.warn(TAG, "InvalidKeySpecException !!");
            return null;
        }

        // 復号用 Cipher の生成
        Cipher cipher;

        try {
            // Padding comes from the provider's CipherTransformation; init binds the key to the
            // mode, and an InvalidKeyException there also yields null.
            cipher = Cipher.getInstance(aKeyDataProvider.getTransformation().getTransformation());
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

        } catch (NoSuchAlgorithmException e) {
            SpLog.warn(TAG, "NoSuchAlgorithmException !!");
            return null;
        } catch (NoSuchPaddingException e) {
            SpLog.warn(TAG, "NoSuchPaddingException !!");
            return null;
        } catch (InvalidKeyException e) {
            SpLog.warn(TAG, "InvalidKeySpecException !!");
            return null;
        }


        return cipher;

    }

    /**
     * Builds an encrypt-mode Cipher from public key bytes, choosing the parser by the provider's
     * PublicKeyFileFormat.
     */
    static Cipher getEncryptCipher(PublicKeyDataProvider aKeyDataProvider)
    {
        SpLog.debug(TAG, "getEncryptCipher()");

        // 公開鍵の取得
        byte[] keyData = aKeyDataProvider.getKeyData();

        if (keyData == null) {
            SpLog.warn(TAG, "* Fail to create keyData !!");
            return null;
        }

        PublicKey publicKey = null;
        PublicKeyFileFormat keyFormat = aKeyDataProvider.getFormat();

        // WITHOUT_SIGNATURE formats hold a bare SubjectPublicKeyInfo and WITH_SIGNATURE formats a
        // certificate; PEM and DER share a parser because any Base64 decoding happens before the
        // bytes arrive here.
        switch (keyFormat) {
            case PEM_WITHOUT_SIGNATURE:
                publicKey = createPublicKey(keyData, aKeyDataProvider.getAlgorithm());
                break;
            case PEM_WITH_SIGNATURE:
                publicKey = extractPublicKey(keyData);
                break;
            case DER_WITHOUT_SIGNATURE:
                publicKey = createPublicKey(keyData, aKeyDataProvider.getAlgorithm());
                break;
            case DER_WITH_SIGNATURE:
                publicKey = extractPublicKey(keyData);
                break;
        }

        // publicKey stays null whenever either parser fails, so this single check covers all four
        // formats.
        if (publicKey == null) {
            SpLog.warn(TAG, "publicKey == null !!");
            return null;
        }

        // 暗号化用 Cipher の生成
        Cipher cipher;

        try {
            cipher = Cipher.getInstance(aKeyDataProvider.getTransformation().getTransformation());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        } catch (NoSuchAlgorithmException e) {
            SpLog.warn(TAG, "NoSuchAlgorithmException !!");
            return null;
        } catch (NoSuchPaddingException e) {
            SpLog.warn(TAG, "NoSuchPaddingException !!");
            return null;
        } catch (InvalidKeyException e) {
            SpLog.warn(TAG, "InvalidKeySpecException !!");
            return null;
        }

        return cipher;
    }
}
