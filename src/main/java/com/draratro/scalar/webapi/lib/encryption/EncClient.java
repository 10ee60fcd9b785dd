/*
 * Holds one session's AES-128 key and IV for symmetric encryption, and wraps that key material
 * with an RSA public key. The constructor calls generateKeys, which fills secretKey, aesKey and
 * aesIv. encryptAes and decryptAes then both reuse that same key and IV, using Base64 without line
 * breaks as the text form. setRsaPublicKey must be called before encryptKeyAndIv, which
 * RSA-encrypts the key and IV as hex.
 */
package com.draratro.scalar.webapi.lib.encryption;

import android.util.Base64;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EncClient {
  
  
  private static final String AES_MODE = "AES/CBC/PKCS5Padding";
  private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
  private static final String KEYSTR_AES = "AES";
  /**
   * Key size in bits, which gives a 16-byte encoded key.
   */
  private static final int GENERATE_KEY_LENGTH = 128;
  /**
   * Fallback IV size in bytes, matching the 16-byte AES block.
   */
  private static final int GENERATE_IV_LENGTH = 16;

  private Key secretKey;
  /**
   * DER bytes of an X.509 public key. Only setRsaPublicKey sets it, and it is null until then.
   */
  private byte[] rsaPublicKey;
  private byte[] aesKey;
  private byte[] aesIv; // 初期化ベクトル
  
  public EncClient (Long uuid)
  {
    generateKeys(uuid);
  }
  
  // Logging is disabled
  private void log(String sText)
  {
  }
  
  
  /**
   * Uppercase hex, two characters per byte. For example, 0xAB gives indexes 10 and 11, so "AB".
   * The & 0xFF stops a negative byte from sign-extending into an out-of-range index.
   */
  private String toHex(byte[] bin) {
    char[] digits = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    char[] buf = new char[bin.length * 2];
    for (int i = 0; i < bin.length; ++i) {
      buf[2 * i]     = digits[(bin[i] & 0xFF) >>> 4];
      buf[2 * i + 1] = digits[bin[i] & 0xF];
    }
    return new String(buf);
  }

  private String encryptWithRsa(String originalData)
      throws InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    log("encryptWithRSAPublicKey start");

    // 暗号化
    log("RSA originalData = " + originalData);
    Cipher cipher = Cipher.getInstance(RSA_MODE);
    KeyFactory kf = KeyFactory.getInstance("RSA");

    X509EncodedKeySpec ks = new X509EncodedKeySpec(rsaPublicKey);
    PublicKey pk = kf.generatePublic(ks);
    cipher.init(Cipher.ENCRYPT_MODE, pk);
    // getBytes uses the platform default charset. PKCS#1 padding limits how many bytes one RSA
    // block can hold, so the input must stay short.
    byte[] encryptedData = cipher.doFinal(originalData.getBytes());
    byte[] encodeBase64 = Base64.encode(encryptedData, Base64.NO_WRAP);
    String data = new String(encodeBase64);

    log("RSA EncyrptedData = " + data);

    log("encryptWithRSAPublicKey stop");

    return data;
  }

  public synchronized void generateKeys(Long uuid)
  {
    // If any step below throws, the method returns quietly and the key fields keep their earlier
    // values, which are null on the first call from the constructor.
    try {
      KeyGenerator keyGen = KeyGenerator.getInstance(KEYSTR_AES);
      SecureRandom random = new SecureRandom(); // randomに作成
      keyGen.init(GENERATE_KEY_LENGTH, random);
      secretKey = keyGen.generateKey();

      Cipher tempCipher = Cipher.getInstance(AES_MODE);
      tempCipher.init(Cipher.ENCRYPT_MODE, secretKey);
      
      // When the cipher exposes parameters, the IV it chose is kept; otherwise 16 random bytes
      // come from the same SecureRandom.
      AlgorithmParameters params = tempCipher.getParameters();
      if (params != null)
      {
        aesIv = params.getParameterSpec(IvParameterSpec.class).getIV();
      }
      else
      {
        log("*C/M for getParameters");
        aesIv = new byte[GENERATE_IV_LENGTH];
        random.nextBytes(aesIv);
      }
      aesKey = secretKey.getEncoded();

      log("aes_key = " + toHex(aesKey));
      log("aes_iv = " + toHex(aesIv));
    } catch (NoSuchAlgorithmException e) {
    } catch (NoSuchPaddingException e) {
    } catch (InvalidKeyException e) {
    } catch (InvalidParameterSpecException e) {
    }
  }

  /// <summary>
  /// AES-128CBC復号
  /// </summary>
  /// <param name="encryptedData">encryptedData</param>
  /// <returns>String:復号されたデータ</returns>
  public String decryptAes(String encryptedData)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    log("decryptWithAESKey start");

    Cipher cipher = Cipher.getInstance(AES_MODE);
    // Decryption must use the same key and IV as encryptAes, so only data encrypted with this
    // instance's key and IV decrypts here.
    cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(aesIv));
    byte[] decryptedData = cipher
        .doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));

    String data = new String(decryptedData);

    log("DecyrptedData = " + data);

    log("decryptWithAESKey stop");

    return data;
  }

  public String encryptAes(String originalData)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    log("encryptWithAESKey start");

    // 暗号化
    Cipher cipher = Cipher.getInstance(AES_MODE);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(aesIv));
    // PKCS5 padding always adds 1 to 16 bytes, so for example 20 input bytes give 32 ciphertext
    // bytes before Base64.
    byte[] encryptedData = cipher.doFinal(originalData.getBytes());
    byte[] encodeBase64 = Base64.encode(encryptedData, Base64.NO_WRAP);
    String data = new String(encodeBase64);

    log("EncyrptedData = " + data);

    log("encryptWithAESKey stop");
    return data;
  }

  // <summary>
  // AES鍵とIVをRSAで暗号化する。
  // </summary>
  // <returns>AES鍵とIVをRSA暗号化してBase64した文字列</returns>
  public String encryptKeyAndIv() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
                      , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    log("aes_key = " + toHex(aesKey));
    log("aes_iv = " + toHex(aesIv));
    
    // The result is 32 hex characters, a colon, and 32 hex characters: 65 ASCII characters for the
    // 16-byte key and IV.
    String rsaData = toHex(aesKey) + ":" + toHex(aesIv);
    return encryptWithRsa(rsaData);
  }
  
  public void setRsaPublicKey(String sKey)
  {
    log("setRSAPublicKey rsa_pub_key = " + sKey);
    // Expects Base64 without line breaks. The decoded bytes are parsed as X.509 only later, in
    // encryptWithRsa.
    rsaPublicKey = Base64.decode(sKey, Base64.NO_WRAP);
    log("decodec byte array length = " + rsaPublicKey.length);
  }
  
}
