/*
 * Encrypts or decrypts a whole byte array in one step with a JCE Cipher chosen by an integer id,
 * writes the result to an OutputStream and reports an int status instead of throwing. encryptData
 * and decryptData both delegate to doCrypt. doCrypt looks the id up in cipherParameters, builds a
 * key from the leading bytes of the key array and initializes an IV for every mode except ECB. The
 * two public methods differ only in the codes they assign to the checked crypto exceptions that
 * doCrypt lets through. A status of 0 means the output was written.
 */
package com.draratro.csx.enclave.security;

import android.util.SparseArray;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Keep
public class DataEncryption {

    private DataEncryption() {
    }

    /**
     * Tag passed to every CommonLog call here, e.g. "DataEncryption.java".
     */
    private static final String sourceFileName = DataEncryption.class.getSimpleName() + ".java";

    /** maps an algorithm number to the Java cipher parameters; null means not supported */
    private static final SparseArray<CipherParameter> cipherParameters = new SparseArray<CipherParameter>() {
        {
            // Ids 1 to 6 are DESede with a 192-bit (24-byte) key in various modes.
            put(1 , new CipherParameter("DESede", 192, "ECB"));
            put(2 , new CipherParameter("DESede", 192, "ECB"));
            put(3 , new CipherParameter("DESede", 192, "CFB64"));
            put(4 , new CipherParameter("DESede", 192, "CFB8"));
            put(5 , new CipherParameter("DESede", 192, "OFB"));
            put(6 , new CipherParameter("DESede", 192, "CBC"));

            // Ids 7 to 24 form three groups of six for AES-128, AES-192 and AES-256, with modes in
            // the same order; the third slot of each group is null.
            put(7 , new CipherParameter("AES", 128, "ECB"));
            put(8 , new CipherParameter("AES", 128, "CBC"));
            // A null entry and an absent id both come back null from SparseArray.get, so doCrypt
            // rejects them alike with 255.
            put(9 , null);
            put(10, new CipherParameter("AES", 128, "CFB8"));
            put(11, new CipherParameter("AES", 128, "CFB128"));
            put(12, new CipherParameter("AES", 128, "OFB"));

            put(13, new CipherParameter("AES", 192, "ECB"));
            put(14, new CipherParameter("AES", 192, "CBC"));
            put(15, null);
            put(16, new CipherParameter("AES", 192, "CFB8"));
            put(17, new CipherParameter("AES", 192, "CFB128"));
            put(18, new CipherParameter("AES", 192, "OFB"));

            put(19, new CipherParameter("AES", 256, "ECB"));
            put(20, new CipherParameter("AES", 256, "CBC"));
            put(21, null);
            put(22, new CipherParameter("AES", 256, "CFB8"));
            put(23, new CipherParameter("AES", 256, "CFB128"));
            put(24, new CipherParameter("AES", 256, "OFB"));
        }
    };

    /**
     * Immutable description of one cipher: the JCE transformation string, the key size in bytes
     * and whether the mode takes an IV.
     */
    private static class CipherParameter {

        private final String algorithm;
        private final int keyLength;
        private final String transformation;
        private final boolean ivRequired;

        public CipherParameter(String algorithm, int bitLength, String mode) {
            // A bit length not divisible by 8 is only logged; integer division then truncates it,
            // so 130 would give a 16-byte key.
            if (bitLength % 8 != 0) {
                CommonLog.error(sourceFileName, "CipherParameter() invalid key length " + bitLength);
            }
            this.algorithm = algorithm;
            // For example, ("AES", 128, "CBC") gives "AES/CBC/PKCS5Padding" and ("DESede", 192,
            // "CFB64") gives "DESede/CFB64/NoPadding".
            this.transformation = algorithm + "/" + mode + "/" + paddingFor(mode);
            this.keyLength = bitLength / 8;
            this.ivRequired = !mode.equals("ECB");
        }

        /**
         * return padding used for mode.
         * @param mode ECB/CBC/CFB128 string
         * @return NoPadding for OFB and CFB modes, PKCS5Padding otherwise.
         */
        private String paddingFor(String mode) {
            return mode.equals("OFB") || mode.startsWith("CFB") ? "NoPadding" :
                    "PKCS5Padding";
        }
        public SecretKey createKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("key null");
            }
            // A null or short key throws IllegalArgumentException, which doCrypt catches and
            // reports as 255.
            if (key.length < this.keyLength) {
                throw new IllegalArgumentException("too short key length=" + key.length + ". required length=" + keyLength);
            }
            // Only the first keyLength bytes are used; a longer array is accepted with its tail
            // ignored, so a 32-byte array under id 8 yields a 16-byte AES key.
            return new SecretKeySpec(key, 0, keyLength, algorithm);
        }

        public String getTransformation() { return transformation; }

        public boolean isIvRequired() { return ivRequired; }
    }

    /**
     * @param cryptMode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param cipherId algorithm number, a key of cipherParameters
     * @param key binary of key data
     * @param src input
     * @param dst output
     * @return error code
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static int doCrypt(int cryptMode,
                                       int cipherId,
                                       byte[] key,
                                       byte[] src,
                                       OutputStream dst)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        // A null src yields 2, unlike the other argument checks here, which yield 255.
        if (src == null) {
            CommonLog.error(sourceFileName, "doCrypt() src null");
            return 2;
        }
        if (dst == null) {
            CommonLog.error(sourceFileName, "doCrypt() dst null");
            return 255;
        }
        CipherParameter cp = cipherParameters.get(cipherId);
        if (cp == null) {
            // not supported cipherId
            CommonLog.error(sourceFileName, "doCrypt() unsupported algorithm : " + cipherId);
            return 255;
        }
        try {
            // An unknown transformation throws NoSuchAlgorithmException (status 1) or
            // NoSuchPaddingException (255).
            Cipher cipher = Cipher.getInstance(cp.getTransformation());
            SecretKey sk = cp.createKey(key);
            if (cp.isIvRequired()) {
                // new byte[] is zero-filled, so the IV is the same fixed block for encryption and
                // decryption, and none travels with the data.
                cipher.init(cryptMode, sk, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            } else {
                cipher.init(cryptMode, sk);
            }
            // doFinal transforms all of src at once, so nothing reaches dst when the cipher step
            // fails.
            byte[] result = cipher.doFinal(src);
            dst.write(result);
            return 0;
        } catch (NoSuchAlgorithmException eNoSuchalgorithm) {
            CommonLog.error(sourceFileName, eNoSuchalgorithm.toString());
            return 1;
        } catch (IllegalArgumentException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (NoSuchPaddingException e) {
            CommonLog.error(sourceFileName, e.toString());
        } catch (IOException e) {
            CommonLog.error(sourceFileName, e.toString());
        }
        return 255;
    }

    @Keep
    /**
     * @param cipherId [in] 暗号アルゴリズム番号
     * @param key [in] 暗号鍵
     * @param src [in] 復号対象データ
     * @param dst [out] 復号データ
     * @return エラーコード
     */
    public static int decryptData(int cipherId,
                                  byte[] key,
                                  byte[] src,
                                  OutputStream dst)
    {
        try {
            // Key or IV rejection maps to 9, and block-size or padding failure maps to 11; all
            // other statuses come straight from doCrypt.
            return doCrypt(Cipher.DECRYPT_MODE, cipherId, key, src, dst);
        } catch (InvalidKeyException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 9;
        } catch (InvalidAlgorithmParameterException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 9;
        } catch (IllegalBlockSizeException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 11;
        } catch (BadPaddingException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 11;
        }
    }


    @Keep
    /**
     * @param cipherId [in] 暗号アルゴリズム番号
     * @param key [in] 暗号鍵
     * @param src [in] 暗号化対象データ
     * @param dst [out] 暗号化データ
     * @return エラーコード
     */
    public static int encryptData(int cipherId,
                                  byte[] key,
                                  byte[] src,
                                  OutputStream dst)
    {
        try {
            // Key or IV rejection maps to 5, and block-size failure to 7; all other statuses come
            // straight from doCrypt.
            return doCrypt(Cipher.ENCRYPT_MODE, cipherId, key, src, dst);
        } catch (InvalidKeyException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 5;
        } catch (InvalidAlgorithmParameterException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 5;
        } catch (IllegalBlockSizeException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 7;
        } catch (BadPaddingException e) {
            CommonLog.error(sourceFileName, e.toString());
            return 7;
        }
    }

}
