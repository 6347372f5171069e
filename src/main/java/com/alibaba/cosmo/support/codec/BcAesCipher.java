/*
 * Implements AbstractCipher with Bouncy Castle's lightweight AES API. The Base64 key is decoded
 * once and used to build separate encrypting and decrypting buffered ciphers with PKCS7 padding,
 * both without an IV. The hooks pass these ciphers to BouncyCastleUtils.cipher.
 */
package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;

public class BcAesCipher extends AbstractCipher {

    private final BufferedBlockCipher encryptCipher;

    private final BufferedBlockCipher decryptCipher;

    public BcAesCipher(String base64SecretKey) {
        byte[] key = Base64.decodeBase64(base64SecretKey);
        try {
            // With no IV, createAesCipher uses the bare AES engine, so every 16-byte block is
            // processed on its own with the key.
            this.encryptCipher = BouncyCastleUtils.createAesCipher(new PKCS7Padding(), true, key);
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
        try {
            this.decryptCipher = BouncyCastleUtils.createAesCipher(new PKCS7Padding(), false, key);
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    @Override
    protected byte[] encryptInternal(byte[] plaintext) throws Exception {
        return BouncyCastleUtils.cipher(this.encryptCipher, plaintext);
    }

    @Override
    protected byte[] decryptInternal(byte[] ciphertext) throws Exception {
        return BouncyCastleUtils.cipher(this.decryptCipher, ciphertext);
    }

}
