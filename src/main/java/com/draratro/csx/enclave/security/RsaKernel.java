/*
 * Signs data with an RSA private key and checks RSA signatures against an X.509 certificate,
 * choosing the hash by an int number and reporting int status codes. sign parses a PEM PKCS#8 key,
 * signs src and writes the signature to dst, Base64-encoded without line breaks. verify parses a
 * certificate, decodes a Base64 signature and returns 0 on a match or 201392397 on a mismatch.
 * Null arguments, an unknown hash number and malformed PEM or Base64 all surface as 201392389,
 * while other crypto and stream failures give 201392393.
 */
package com.draratro.csx.enclave.security;

import android.util.Base64;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class RsaKernel {
    private RsaKernel() {
    }

    private static final String sourceFileName = RsaKernel.class.getSimpleName() + ".java";
    /**
     * The reluctant groups capture the text between the first BEGIN marker and the next END
     * marker, whatever the label; DOTALL lets that body span lines.
     */
    private static final Pattern PEM_PATTERN = Pattern.compile("-----BEGIN[ A-Z]+?-----(.+?)-----END[ A-Z]+?-----", Pattern.DOTALL);

    /**
     * 公開鍵証明書文字列(PEM形式クライアント証明書)をパースする。
     *
     * @param certificate 公開鍵証明書文字列
     * @return 公開鍵証明書{@link Certificate}のインスタンス
     * @throws CertificateException 不正な証明書の場合
     */
    private static Certificate parseCertificate(String certificate) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // getBytes uses the platform default charset; generateCertificate accepts the PEM text
        // with its markers as well as DER.
        ByteArrayInputStream bis = new ByteArrayInputStream(certificate.getBytes());
        return certificateFactory.generateCertificate(bis);
    }

    /**
     * PEM形式をデコードする
     *
     * @param content デコードするPEM形式
     * @return デコード済のbyte配列
     */
    private static byte[] decodePem(String content) {
        String byteString;

        Matcher matcher = PEM_PATTERN.matcher(content);
        // Text without a BEGIN/END pair throws IllegalArgumentException, which sign reports as
        // 201392389.
        if (!matcher.find()) {
            throw new IllegalArgumentException("find() failed");
        }

        try {
            byteString = matcher.group(1);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e.toString());
        }

        if (byteString == null) {
            throw new IllegalArgumentException("group() failed");
        }

        // Line breaks inside the captured body are tolerated by Base64.decode with DEFAULT.
        return Base64.decode(byteString, Base64.DEFAULT);
    }

    private static Signature createSignature(int algorithm) throws NoSuchAlgorithmException {
        String algorithm_string;
        // 0, 1 and 2 select SHA-1, SHA-256 and MD5 with RSA; any other number throws
        // IllegalArgumentException, which both public methods map to 201392389.
        switch (algorithm) {
            case 0:
                algorithm_string = "SHA1withRSA";
                break;
            case 1:
                algorithm_string = "SHA256withRSA";
                break;
            case 2:
                algorithm_string = "MD5withRSA";
                break;
            default:
                throw new IllegalArgumentException("unknown algorithm number : " + algorithm);
        }

        return Signature.getInstance(algorithm_string);
    }

    private static PrivateKey parsePrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The PEM body must hold a PKCS#8 key; other key encodings fail in generatePrivate with
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodePem(key));
        KeyFactory kf = null;
        try {
            // Prefers the provider registered as "BC" and falls back to the default RSA provider
            // when it is absent, logging only at verbose level.
            kf = KeyFactory.getInstance("RSA", "BC");
        } catch (NoSuchProviderException e) {
            CommonLog.verbose(sourceFileName, e.toString());
            kf = KeyFactory.getInstance("RSA");
        }
        return kf.generatePrivate(keySpec);
    }

    /**
     * データをRSAで署名する。
     *
     * @param key
     *            秘密鍵
     * @param src
     *            署名対象データ
     * @param algorithm
     *            ハッシュアルゴリズム番号
     * @return エラーコード
     */
    @Keep
    public static int sign(String key, byte[] src, int algorithm, OutputStream dst) {
        if (key == null) {
            CommonLog.error(sourceFileName, "sign() private key null");
            return 201392389;
        }
        if (src == null) {
            CommonLog.error(sourceFileName, "sign() data null");
            return 201392389;
        }
        if (dst == null) {
            CommonLog.error(sourceFileName, "sign() output stream null");
            return 201392389;
        }

        try {
            Signature signature = createSignature(algorithm);
            signature.initSign(parsePrivateKey(key));
            signature.update(src);
            byte[] signatureData = signature.sign();
            // NO_WRAP leaves no line breaks in the output; verify decodes its input with DEFAULT.
            byte[] signatureDataBase64 = Base64.encode(signatureData, Base64.NO_WRAP);
            dst.write(signatureDataBase64);
            return 0;
        } catch (IllegalArgumentException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392389;
        } catch (NoSuchAlgorithmException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (InvalidKeyException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (InvalidKeySpecException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (SignatureException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (IOException e) {
            CommonLog.error(sourceFileName, e.toString());
        }

        return 201392393;
    }

    /**
     * 署名を検証する。
     *
     * @param certificate
     *            公開鍵証明書(PEM形式)
     * @param rsaSignature
     *            署名(前後のヘッダが無いBase64文字列)
     * @param src
     *            署名検証対象データ
     * @param algorithm
     *            ハッシュアルゴリズム番号
     * @return エラーコード
     */
    @Keep
    public static int verify(String certificate, String rsaSignature, byte[] src, int algorithm) {

        if (certificate == null) {
            CommonLog.error(sourceFileName, "verify() certificate null");
            return 201392389;
        }
        if (rsaSignature == null) {
            CommonLog.error(sourceFileName, "verify() signature null");
            return 201392389;
        }
        if (src == null) {
            CommonLog.error(sourceFileName, "verify() data null");
            return 201392389;
        }

        try {

            // Create Signature
            Signature signature = createSignature(algorithm);
            // 証明書の文字列をパースする
            signature.initVerify(parseCertificate(certificate));
            signature.update(src);
            // Decoding runs after update, so malformed Base64 surfaces as IllegalArgumentException
            // and returns 201392389.
            byte[] rawRsaSignatureData = Base64.decode(rsaSignature, Base64.DEFAULT);

            // A mismatch is a normal result rather than an exception; a signature the provider
            // cannot parse throws SignatureException and gives 201392393.
            return (signature.verify(rawRsaSignatureData) ? 0 : 201392397);

        } catch (IllegalArgumentException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392389;
        } catch (SignatureException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392393;
        } catch (NoSuchAlgorithmException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392393;
        } catch (InvalidKeyException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392393;
        } catch (CertificateException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 201392393;
        }
    }

}
