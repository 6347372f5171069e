/*
 * Adapts byte-level encryption to strings: encrypt turns UTF-8 plaintext into Base64 ciphertext
 * and decrypt reverses it. Subclasses implement only the two byte-array hooks, and any exception
 * from those hooks or from encoding is wrapped in SystemException.
 */
package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractCipher implements Cipher {

    private static final String UTF8 = "UTF-8";

    protected abstract byte[] encryptInternal(byte[] plaintext) throws Exception;

    protected abstract byte[] decryptInternal(byte[] ciphertext) throws Exception;

    @Override
    public final String encrypt(String plaintext) {
        // Null and empty strings are returned unchanged and never reach encryptInternal; decrypt
        // below does the same, so such values round-trip as is.
        if (StringUtils.isEmpty(plaintext)) {
            return plaintext;
        }
        try {
            byte[] result = encryptInternal(plaintext.getBytes(UTF8));
            return Base64.encodeBase64String(result);
        } catch (Exception ex) {
            throw new SystemException("Error occur on encrypting.", ex);
        }
    }

    @Override
    public final String decrypt(String ciphertext) {
        if (StringUtils.isEmpty(ciphertext)) {
            return ciphertext;
        }
        try {
            // Base64 decoding comes first, so decryptInternal sees raw cipher bytes.
            byte[] cipherByte = Base64.decodeBase64(ciphertext);
            return new String(decryptInternal(cipherByte), UTF8);
        } catch (Exception ex) {
            throw new SystemException("Error occur on decrypting ciphertext: " + ciphertext, ex);
        }
    }
}
