/*
 * Implements AbstractCipher with AES, using a key and an IV taken from EVP.evpBytesToKey, which is
 * given the key string and an optional salt. The shorter constructors fill in the defaults of a
 * 256-bit key, no salt and a count of 10, and all of them end in the full constructor. That
 * constructor builds one encrypting and one decrypting PKCS7-padded cipher from the same derived
 * key and IV.
 */
package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;

public class EvpAesCipher extends AbstractCipher {

    private final BufferedBlockCipher encryptCipher;

    private final BufferedBlockCipher decryptCipher;

    public EvpAesCipher(String key) {
        this(256, null, key);
    }

    public EvpAesCipher(int keyLen, String key) {
        this(keyLen, null, key);
    }

    public EvpAesCipher(String salt, String key) {
        this(256, salt, key);
    }

    public EvpAesCipher(int keyLen, String salt, String key) {
        this(keyLen, salt, key, 10);
    }

    public EvpAesCipher(int keyLen, String salt, String key, int count) {
        int blockSize = new AESEngine().getBlockSize();
        // keyLen is in bits, so the default of 256 asks for 32 key bytes, and the IV length
        // requested equals the AES block size of 16. keys[0] becomes the key and keys[1] the IV.
        byte[][] keys = EVP.evpBytesToKey(keyLen / 8, blockSize, salt, key, count);
        try {
            this.encryptCipher = BouncyCastleUtils.createAesCipher(new PKCS7Padding(), true, keys[0], keys[1]);
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
        try {
            this.decryptCipher = BouncyCastleUtils.createAesCipher(new PKCS7Padding(), false, keys[0], keys[1]);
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
