/*
 * Helpers that build and run Bouncy Castle padded AES ciphers for the cipher classes in this
 * package. Loading the class registers the Bouncy Castle JCE provider. createAesCipher chooses
 * plain AES or CBC depending on whether an IV is given, and cipher pushes a whole message through
 * a prepared cipher in one call.
 */
package com.alibaba.cosmo.support.codec;

import java.security.Security;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

abstract class BouncyCastleUtils {

    static {
        // addProvider leaves the provider list unchanged and returns -1 if a provider of that name
        // is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    // Calling this forces the class to load and register the provider.
    public static void init() {
    }

    public static BufferedBlockCipher createAesCipher(BlockCipherPadding padding, boolean encrypt, byte[] key) {
        return createAesCipher(padding, encrypt, key, null);
    }

    public static BufferedBlockCipher createAesCipher(BlockCipherPadding padding, boolean encrypt, byte[] key, byte[] iv) {
        BlockCipher blockCipher = new AESEngine();
        CipherParameters keyParamWithIv = new KeyParameter(key);
        // With an IV, the engine is wrapped in CBC mode and the IV joins the key parameters;
        // without one, the raw engine handles each block alone.
        if (iv != null) {
            keyParamWithIv = new ParametersWithIV(keyParamWithIv, iv);
            blockCipher = new CBCBlockCipher(blockCipher);
        }
        PaddedBufferedBlockCipher pbbcipher = new PaddedBufferedBlockCipher(blockCipher, padding);
        pbbcipher.init(encrypt, keyParamWithIv);
        return pbbcipher;
    }

    public static byte[] cipher(BufferedBlockCipher cipher, byte[] input) throws DataLengthException, IllegalStateException, InvalidCipherTextException {
        // getOutputSize gives an upper bound. Encrypting 20 bytes reserves and yields 32.
        // Decrypting those 32 bytes reserves 32 but yields 20 once the padding is stripped, which
        // is why the result is trimmed below.
        byte[] buffer = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, buffer, 0);
        // doFinal flushes the last buffered block, adds or strips the padding, and resets the
        // cipher so it can be used for the next message.
        length += cipher.doFinal(buffer, length);
        byte[] output = new byte[length];
        System.arraycopy(buffer, 0, output, 0, length);
        return output;
    }

}
