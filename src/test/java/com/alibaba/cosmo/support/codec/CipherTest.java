/*
 * Checks the text ciphers: AesCipher and BcAesCipher built from the same base64 key, and
 * EvpAesCipher built from a salt and a password. Each must round-trip text containing a non-ASCII
 * character, and the two key-based ciphers must give identical ciphertext. EvpAesCipher must
 * reproduce a known openssl result, and ThreadSafeCipher must return correct results when called
 * from many threads at once.
 */
package com.alibaba.cosmo.support.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.support.SystemException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class CipherTest {

    private static final String KEY = "MDEyMzQ1Njc4OWFiY2RlZg==";

    @Test
    public void ciphersRoundTripText() {
        Cipher[] ciphers = { new AesCipher(KEY), new BcAesCipher(KEY), new EvpAesCipher("salt", "password") };
        for (Cipher cipher : ciphers) {
            String secret = cipher.encrypt("text \u00e9");
            assertNotEquals("text \u00e9", secret);
            assertEquals("text \u00e9", cipher.decrypt(secret));
        }
        // Equal ciphertext from two separately built ciphers also shows that encryption is
        // deterministic for a given key and text.
        assertEquals(new AesCipher(KEY).encrypt("same"), new BcAesCipher(KEY).encrypt("same"));
    }

    @Test
    public void evpMatchesOpenssl() {
        // printf 'hello evp' | openssl enc -aes-256-cbc -md md5 -S 73616c7473616c74 -k password | base64
        EvpAesCipher cipher = new EvpAesCipher(256, "saltsalt", "password", 1);
        // Both directions are checked against the fixed openssl output, so salt handling and key
        // derivation must match openssl's.
        assertEquals("SBxXjTTXtzD7cN2lLMgVDQ==", cipher.encrypt("hello evp"));
        assertEquals("hello evp", cipher.decrypt("SBxXjTTXtzD7cN2lLMgVDQ=="));
    }

    @Test
    public void emptyPassesAndWrongCiphertextFails() {
        AesCipher cipher = new AesCipher(KEY);
        // Empty text encrypts to an empty string and a null ciphertext decrypts to null. A string
        // that does not decrypt raises SystemException.
        assertEquals("", cipher.encrypt(""));
        assertNull(cipher.decrypt(null));
        try {
            cipher.decrypt("bm90IGEgY2lwaGVy");
            fail();
        } catch (SystemException expected) {
        }
    }

    @Test
    public void threadSafeCipherServesManyThreads() throws Exception {
        // Built from the key and the AesCipher constructor. 200 tasks on 8 threads each encrypt
        // and decrypt, and every result must match a single-threaded AesCipher.
        ThreadSafeCipher cipher = new ThreadSafeCipher(2, KEY, AesCipher::new);
        String expected = new AesCipher(KEY).encrypt("shared");
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            results.add(pool.submit(() -> expected.equals(cipher.encrypt("shared"))
                    && "shared".equals(cipher.decrypt(expected))));
        }
        for (Future<Boolean> result : results) {
            assertEquals(true, result.get());
        }
        pool.shutdown();
    }
}
