/* Stand-in for the maker's ixSmart cryptolite library: a key and its IV. */
package com.belnelor.ixSmart.cryptolite;

public final class KeySpec {

    private final byte[] key;
    private final byte[] iv;

    public KeySpec(byte[] key, byte[] iv) {
        this.key = key.clone();
        this.iv = iv.clone();
    }

    byte[] getKey() {
        return key;
    }

    byte[] getIv() {
        return iv;
    }
}
