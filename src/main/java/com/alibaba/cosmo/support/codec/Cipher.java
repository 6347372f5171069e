/*
 * Contract for string encryption and decryption used across the codec package.
 */
package com.alibaba.cosmo.support.codec;

public interface Cipher {

    String encrypt(String plaintext);

    String decrypt(String ciphertext);
}
