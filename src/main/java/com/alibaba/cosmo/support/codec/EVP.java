package com.alibaba.cosmo.support.codec;

import com.alibaba.cosmo.support.SystemException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * OpenSSL's EVP_BytesToKey with MD5, so keys match those of <code>openssl enc -md md5</code>.
 */
abstract class EVP {

    /**
     * Derives a key and an iv from a password and an optional salt (null for none), hashing each
     * block count times.
     *
     * @return {key, iv}
     */
    public static byte[][] evpBytesToKey(int keyLen, int ivLen, String salt, String key, int count) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
        byte[] data = key.getBytes(StandardCharsets.UTF_8);
        byte[] saltBytes = salt == null ? null : salt.getBytes(StandardCharsets.UTF_8);
        byte[] derived = new byte[keyLen + ivLen];
        // Empty before the first round, so round one hashes only password and salt; later rounds
        // start with the previous block.
        byte[] block = new byte[0];
        int filled = 0;
        while (filled < derived.length) {
            md.update(block);
            md.update(data);
            if (saltBytes != null) {
                md.update(saltBytes);
            }
            // digest() resets md, so each round starts fresh. E.g. keyLen 32, ivLen 16: three
            // 16-byte MD5 blocks; the key comes from the first two, the iv from the third.
            block = md.digest();
            // A count of 1 or less hashes each block once.
            for (int i = 1; i < count; i++) {
                block = md.digest(block);
            }
            int n = Math.min(block.length, derived.length - filled);
            System.arraycopy(block, 0, derived, filled, n);
            filled += n;
        }
        byte[] keyBytes = new byte[keyLen];
        byte[] iv = new byte[ivLen];
        System.arraycopy(derived, 0, keyBytes, 0, keyLen);
        System.arraycopy(derived, keyLen, iv, 0, ivLen);
        return new byte[][] { keyBytes, iv };
    }
}
