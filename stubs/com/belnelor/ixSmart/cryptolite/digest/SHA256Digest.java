/* Stand-in for the maker's ixSmart cryptolite library: SHA-256 from the JDK. */
package com.belnelor.ixSmart.cryptolite.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA256Digest {

    private SHA256Digest() {
    }

    public static byte[] encode(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
