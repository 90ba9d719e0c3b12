/* Stand-in for the maker's ixSmart util library. */
package com.belnelor.ixSmart.util;

public final class HexUtils {

    private HexUtils() {
    }

    /** Upper-case hex, two digits a byte. */
    public static String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }
}
