/*
 * Implements AbstractCipher with the JDK's AES provider. The constructor decodes a Base64 key and
 * builds one cipher initialized for encryption and one for decryption; the two hooks then reuse
 * these for every call through doFinal. Key and provider failures are both rethrown as
 * SystemException.
 */
package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipher extends AbstractCipher implements Cipher {

    static final String KEY_ALGORITHM = "AES";

    /**
     * AES in ECB mode with PKCS5 padding needs no IV, so the key alone initializes both ciphers.
     */
    static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    private final javax.crypto.Cipher encryptCipher;

    private final javax.crypto.Cipher decryptCipher;

    public AesCipher(String base64SecretKey) {
        SecretKey secretKey;
        try {
            // An empty or null key fails in SecretKeySpec. A key of the wrong length, such as 20
            // bytes, passes this step and fails at init below.
            byte[] keyBytes = Base64.decodeBase64(base64SecretKey);
            secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        } catch (Exception ex) {
            throw new SystemException("Illegal secret key.", ex);
        }
        try {
            this.encryptCipher = javax.crypto.Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            this.encryptCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secretKey);
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
        try {
            this.decryptCipher = javax.crypto.Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            this.decryptCipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    @Override
    protected byte[] encryptInternal(byte[] plaintext) throws Exception {
        // doFinal returns the cipher to its initialized state, so every call starts fresh with the
        // same key.
        return encryptCipher.doFinal(plaintext);
    }

    @Override
    protected byte[] decryptInternal(byte[] ciphertext) throws Exception {
        return decryptCipher.doFinal(ciphertext);
    }

}
