/*
 * Creates a Cipher from a secret; ThreadSafeCipher's pools call it for each new instance.
 */
package com.alibaba.cosmo.support.codec;

public interface CipherFactory {

    Cipher makeCipher(String secret) throws Exception;
}
