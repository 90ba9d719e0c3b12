/* Stand-in for the maker's ixSmart cryptolite library: ARIA through Bouncy Castle. */
package com.belnelor.ixSmart.cryptolite;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.NoSuchAlgorithmException;

public final class IxCipher {

    /** The mode the library passes to init: CBC with the KeySpec's IV and PKCS#7 padding. */
    public static final int CBC = 2;

    private ParametersWithIV parameters;

    private IxCipher() {
    }

    public static IxCipher getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (!"ARIA".equals(algorithm)) throw new NoSuchAlgorithmException(algorithm);
        return new IxCipher();
    }

    public void init(int mode, KeySpec spec) {
        if (mode != CBC) throw new IllegalArgumentException("mode " + mode);
        parameters = new ParametersWithIV(new KeyParameter(spec.getKey()), spec.getIv());
    }

    /** Encrypts the whole input from the IV. */
    public byte[] encrypt(byte[] plain) {
        PaddedBufferedBlockCipher aria = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
        aria.init(true, parameters);
        byte[] out = new byte[aria.getOutputSize(plain.length)];
        try {
            aria.doFinal(out, aria.processBytes(plain, 0, plain.length, out, 0));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
