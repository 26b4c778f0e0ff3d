/*
 * Stand-in for the helpers of the handheld's UHF reader library: only the member the app calls.
 */
package com.magicrf.uhfreaderlib.reader;

public class Tools {
    /** The first length bytes as upper-case hex, two digits a byte. */
    public static String Bytes2HexString(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
